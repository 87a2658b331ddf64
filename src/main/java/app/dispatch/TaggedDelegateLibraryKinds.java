// Lines moved out of TaggedDelegate unchanged: the kinds that copy library internals (Google Play
// services fitness client calls, fragment permission results, Glide model loaders, appcompat and
// coordinator window insets, ViewPager2 accessibility, fastjson2 EnumSet creation). No app code
// creates these kinds; the file stays out of the build.
package app.dispatch;

import assets.PrefsStore;
import device.DeviceCache;
import filter.CpuDirFilter;
import construct.ObjectFactory;
import json.JsonTypeException;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.H_2;
import androidx.fragment.app.K_2;
import androidx.fragment.app.u_2;
import androidx.viewpager2.widget.ViewPager2;
import views.InsetsImpl;
import views.InsetsWrapper;
import views.RootInsets;
import views.ViewAccess;
import views.ViewCommand;
import views.ViewHelper;
import menu.MenuCallback;
import menu.MenuModel;
import widget.FitWindowsHelper;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.WeakHashMap;
import app.parcel.ListenerRequest;
import loader.AssetOpener;
import loader.FactorySource;
import loader.LocalSource;
import loader.ModelSource;
import loader.SourceCache;
import loader.SourceFactory;
import loader.SourceRegistry;
import loader.UriOpener;
import presenter.TrailShowPresenter;
import conn.ConnectionStatus;
import client.FitnessClient;
import callback.ActivityCallback;
import failure.ConnectionFailureHandler;
import remote.ParcelConstants;
import remote.RemoteClient;
import remote.RemoteService;
import task.ResultHolder;
import app.fitness.sync.StatusResultStub;
import registration.RegistrationRequestParcel;
import registry.ClassHandler;
import text.TextViewHelper;
import compat.WindowDelegate;
import content.Colors;
import coordinator.ChildParams;
import util.Equality;
import fetch.AssetFileFetcher;
import fetch.ContentUriFetcher;
import fetch.Fetcher;
import events.EventHandler;

final class TaggedDelegateLibraryKinds
    implements FitnessScopes,
        ViewCommand,
        ObjectFactory,
        EventHandler,
        androidx.activity.result.b_2,
        MenuCallback,
        CpuDirFilter,
        SourceFactory,
        AssetOpener,
        UriOpener,
        PrefsStore,
  /**
   * The request stored here is read back in accept when the registration parcel is built.
   */
  public TaggedDelegate(TrailShowPresenter owner, ListenerRequest request) {
    this.kind = 15;
    this.target = request;
  }
      case 21:
        this.target = new SourceCache(500L);
        break;
  public TaggedDelegate(TextView availability) {
    this.kind = 16;
    this.target = new TextViewHelper(availability);
  }

  public TaggedDelegate(Context availability, GestureDetector.OnGestureListener toolButton) {
    this.kind = 10;
    this.target = new GestureHandler(availability, toolButton);
  }
  @Override
  public void onStatusChanged(ConnectionStatus status) {
    com.google.android.gms.common.internal.a_2 callback = (FitnessClient) this.target;
    // A status code of 0 means success. Any other code goes to the failure handler, if one is
    // attached.
    if (status.statusCode != 0 ? false : true) {
      callback.f(null, callback.w);
    } else {
      ActivityCallback activityCallback = callback.o;
      if (activityCallback != null) {
        ((ConnectionFailureHandler) activityCallback.listener).onFailed(status);
      }
    }
  }

  @Override
  public void accept(Object target, Object source) {
    com.google.android.gms.common.internal.a_2 crossinline = (RemoteClient) target;
    ResultHolder block = (ResultHolder) source;
    StatusResultStub finished = new StatusResultStub(block);
    RemoteService service = (RemoteService) crossinline.q();
    ListenerRequest span = (ListenerRequest) this.target;
    Parcelable wrapped = new RegistrationRequestParcel(span, finished);
    Parcel attachedList = Parcel.obtain();
    // The interface token must be written first, because the receiving side checks it before
    // reading anything else. The int 1 then marks a non-null parcelable, and the parcelable
    // follows it. Changing this order breaks the remote side's unmarshalling.
    attachedList.writeInterfaceToken(service.descriptor);
    int handle = ParcelConstants.flag;
    attachedList.writeInt(1);
    wrapped.writeToParcel(attachedList, 0);
    service.send(attachedList);
  }

  @Override
  public void onMenuClosed(MenuModel panel) {}
  @Override
  public void j(Object code) {
    Map map = (Map) code;
    // Permissions and grants come from the same map's keySet and values. Their positions therefore
    // line up, so results[i] belongs to permissions[i].
    String[] permissions = (String[]) map.keySet().toArray(new String[0]);
    ArrayList grants = new ArrayList(map.values());
    int[] results = new int[grants.size()];
    for (int i = 0; i < grants.size(); i++) {
      // Grants are converted to the platform result codes: 0 for granted, -1 for denied.
      results[i] = ((Boolean) grants.get(i)).booleanValue() ? 0 : -1;
    }
    K_2 fragmentManager = (K_2) this.target;
    // Results are matched to the oldest pending request. An empty queue means nothing was
    // requested, and only a warning is logged.
    H_2 info = (H_2) fragmentManager.C.pollFirst();
    if (info == null) {
      Log.w(
          "FragmentManager",
          "No permissions were requested for " + this);
    } else {
      String who = info.u;
      // The request records the fragment by its "who" key. If that fragment is gone, the result is
      // dropped with a warning.
      u_2 fragment = fragmentManager.c_2.k(who);
      if (fragment == null) {
        Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
      } else {
        fragment.B(info.v, permissions, results);
      }
    }
  }

  @Override
  public ModelSource createFetcher(SourceRegistry cachedHandler) {
    // Kind 20 reads from assets. Kind 22 reads from resources through the registry's
    // Uri-to-InputStream loader. All other kinds fall back to the factory source.
    switch (kind) {
      case 20:
            AssetManager appAssets = ((AssetManager) this.target);
            return new LocalSource(appAssets, 0, this);
        case 22:
      ModelSource streamModelLoader = cachedHandler.build(Uri.class, InputStream.class);
      return new LocalSource((Resources) this.target, streamModelLoader);
      default:
        return new FactorySource(this);
    }
  }

  @Override
  public boolean onActionItemClicked(MenuModel predicate, MenuItem attribute) {
    MenuItemListener listener = (MenuItemListener) ((RequestSpec) this.target).listener;
    if (listener != null) {
      listener.onMenuItemClick(attribute);
    }
    // The method always returns false, even after the listener has been called.
    return false;
  }

  @Override
  public boolean onPreviousPageClick(View view) {
    ViewPager2 viewPager2 = (ViewPager2) view;
    int currentItem = viewPager2.getCurrentItem() - 1;
    DeviceCache cache = (DeviceCache) this.target;
    ViewPager2 pager = (ViewPager2) cache.pager;
    // The pager moves back one page only when its flag allows it. The click is always reported as
    // handled.
    if (pager.L) pager.b(currentItem);
    return true;
  }
  @Override
  public Fetcher openAsset(AssetManager assetManager, String europeAsiaSuperLeague) {
    return new AssetFileFetcher(assetManager, europeAsiaSuperLeague, 0);
  }
  @Override
  public InsetsWrapper applyWindowInsets(View rootView, InsetsWrapper eventValue) {
    InsetsWrapper insets = eventValue;
    switch (kind) {
      case 3:
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Repeated equal insets are ignored, so layout is requested only on a real change.
        if (!Equality.same(coordinatorLayout.H, insets)) {
          coordinatorLayout.H = insets;
          boolean topInset = insets.top() > 0;
          coordinatorLayout.I = topInset;
          // The view draws only when it has a top inset to fill or a background. Otherwise it
          // skips drawing.
          coordinatorLayout.setWillNotDraw(
              !topInset && coordinatorLayout.getBackground() == null);
          InsetsImpl impl = insets.impl;
          if (!impl.isConsumed()) {
            int childCount = coordinatorLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
              View childAt = coordinatorLayout.getChildAt(i);
              WeakHashMap weakHashMap = ViewHelper.viewMap;
              if (ViewAccess.fitsSystemWindows(childAt)) {
                if (((ChildParams) childAt.getLayoutParams()).behavior != null) {
                  if (impl.isConsumed()) {
                    break;
                  }
                }
              }
            }
          }
          coordinatorLayout.requestLayout();
        }
        return insets;
      default:
        int originalTop = insets.top();
        WindowDelegate delegate = (WindowDelegate) this.target;
        delegate.getClass();
        int newTop = insets.top();
        View view = delegate.modeView;
        boolean showGuard = false;
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
          ViewGroup.MarginLayoutParams marginLayoutParams =
              (ViewGroup.MarginLayoutParams) delegate.modeView.getLayoutParams();
          boolean changed = false;
          if (delegate.modeView.isShown()) {
            if (delegate.insetsRect == null) {
              delegate.insetsRect = new Rect();
              delegate.localRect = new Rect();
            }
            Rect rect = delegate.insetsRect;
            Rect rect2 = delegate.localRect;
            rect.set(
                insets.left(),
                insets.top(),
                insets.right(),
                insets.bottom());
            ViewGroup viewGroup = delegate.subDecor;
            Method method = FitWindowsHelper.computeFitSystemWindows;
            // The reflective method may be unavailable. In that case the rect keeps the raw insets
            // and is used as it is.
            if (method != null) {
              try {
                method.invoke(viewGroup, rect, rect2);
              } catch (Exception e) {
                Log.d(
                    "ViewUtils",
                    "Could not invoke computeFitSystemWindows",
                    e);
              }
            }
            int top = rect.top;
            int left = rect.left;
            int right = rect.right;
            ViewGroup viewGroup2 = delegate.subDecor;
            WeakHashMap weakHashMap2 = ViewHelper.viewMap;
            InsetsWrapper rootInsets = RootInsets.get(viewGroup2);
            int rootLeft = rootInsets == null ? 0 : rootInsets.left();
            int rootRight = rootInsets == null ? 0 : rootInsets.right();
            if (marginLayoutParams.topMargin == top
                && marginLayoutParams.leftMargin == left
                && marginLayoutParams.rightMargin == right) {
              changed = false;
            } else {
              marginLayoutParams.topMargin = top;
              marginLayoutParams.leftMargin = left;
              marginLayoutParams.rightMargin = right;
              changed = true;
            }
            Context context = delegate.context;
            // The guard starts GONE (8), with full width and a height equal to the top margin.
            // Gravity 51 is TOP|LEFT. Its visibility is decided further down, from showGuard.
            if (top > 0 && delegate.statusGuard == null) {
              View view2 = new View(context);
              delegate.statusGuard = view2;
              view2.setVisibility(8);
              FrameLayout.LayoutParams layoutParams =
                  new FrameLayout.LayoutParams(
                      -1, marginLayoutParams.topMargin, 51);
              layoutParams.leftMargin = rootLeft;
              layoutParams.rightMargin = rootRight;
              delegate.subDecor.addView(delegate.statusGuard, -1, layoutParams);
            } else {
              View view3 = delegate.statusGuard;
              if (view3 != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams2 =
                    (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                if (marginLayoutParams2.height != marginLayoutParams.topMargin
                    || marginLayoutParams2.leftMargin != rootLeft
                    || marginLayoutParams2.rightMargin != rootRight) {
                  marginLayoutParams2.height = marginLayoutParams.topMargin;
                  marginLayoutParams2.leftMargin = rootLeft;
                  marginLayoutParams2.rightMargin = rootRight;
                  delegate.statusGuard.setLayoutParams(marginLayoutParams2);
                }
              }
            }
            View view4 = delegate.statusGuard;
            showGuard = view4 != null;
            // The colour is set only while the guard is not yet visible. Bit 8192 of the system UI
            // visibility selects the light-status-bar colour.
            if (showGuard && view4.getVisibility() != 0) {
              View view5 = delegate.statusGuard;
              view5.setBackgroundColor(
                  (ViewAccess.systemUiVisibility(view5) & 8192) != 0
                      ? Colors.get(
                          context, 2131099654)
                      : Colors.get(
                          context, 2131099653));
            }
            // When the guard view exists and the bar is not in overlay mode, the guard covers the
            // status-bar area. The top inset is then passed on as 0, so the content is not padded
            // a second time.
            if (!delegate.overlayMode && showGuard) newTop = 0;
          } else if (marginLayoutParams.topMargin != 0) {
            marginLayoutParams.topMargin = 0;
            changed = true;
          }
          if (changed) {
            delegate.modeView.setLayoutParams(marginLayoutParams);
          }
        }
        View view6 = delegate.statusGuard;
        if (view6 != null) {
          view6.setVisibility(showGuard ? 0 : 8);
        }
        // The insets are copied only when the top value actually changed. Otherwise the same
        // object is passed on.
        if (originalTop != newTop) {
          int left = insets.left();
          int right = insets.right();
          int bottom = insets.bottom();
          insets = insets.replace(left, newTop, right, bottom);
        }

        return ViewHelper.applyInsets(rootView, insets);
    }
  }

  @Override
  public Fetcher openUri(Uri crossinline) {
    return new ContentUriFetcher((ContentResolver) this.target, crossinline, 1);
  }

    @Override
    public Object createEnumSet() {
      Type EnumSetType = (Type) this.target;
      // Only a parameterized type such as EnumSet<E> is accepted. Its first argument must be a
      // concrete Class, so a type variable is rejected. The set is returned empty.
      if (!(EnumSetType instanceof ParameterizedType)) {
          throw new JsonTypeException("Invalid EnumSet type: " + EnumSetType.toString());
      } else {
          Type enumType = ((ParameterizedType)EnumSetType).getActualTypeArguments()[0];
          if (!(enumType instanceof Class)) {
              throw new JsonTypeException("Invalid EnumSet type: " + EnumSetType.toString());
          } else {
              return EnumSet.noneOf((Class)enumType);
          }
      }
  }
  // FileProvider.getUriForFile(context, authority, file), inlined in onMenuItemClick:
  void getUriForFile() {
          PathRoots pathRoots = FileProvider.a(context, "com.garrora.step.fileprovider");
          String canonicalPath;
          try {
            // The canonical path resolves ".." and symlinks before the prefix test. A raw path
            // could otherwise appear to sit under a root it does not really belong to.
            canonicalPath = imageFile.getCanonicalPath();
          } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + imageFile);
          }
          // pick the longest configured root that contains the file
          Map.Entry rootEntry = null;
          for (Map.Entry entry : (Set<Map.Entry>) pathRoots.roots.entrySet()) {
            String entryPath = ((File) entry.getValue()).getPath();
            if (canonicalPath.startsWith(entryPath)
                && (rootEntry == null
                    || entryPath.length() > ((File) rootEntry.getValue()).getPath().length())) {
              rootEntry = entry;
            }
          }
          // The file must lie under one of the provider's configured roots. Otherwise no content
          // Uri can be formed, and the share fails with an exception instead of silently doing
          // nothing.
          if (rootEntry == null) {
            throw new IllegalArgumentException(
                Concat.join("Failed to find configured root that contains ", canonicalPath));
          }
          String rootPath = ((File) rootEntry.getValue()).getPath();
          // The root name replaces the root path, with exactly one separator dropped. For example,
          // root "/data/files" and canonical path "/data/files/trail/123.fit" give relative path
          // "trail/123.fit". A root of "/data/files/" gives the same result, because its own
          // trailing slash is already the separator.
          String relativePath =
              rootPath.endsWith("/")
                  ? canonicalPath.substring(rootPath.length())
                  : canonicalPath.substring(rootPath.length() + 1);
          // The root key and the relative part are encoded separately, so that "/" inside the
          // relative part stays a path separator while any "/" in the key is escaped.
          String encodedPath =
              Uri.encode((String) rootEntry.getKey()) + "/" + Uri.encode(relativePath, "/");

          Uri contentUri =
              new Uri.Builder()
                  .scheme("content")
                  .authority(pathRoots.authority)
                  .encodedPath(encodedPath)
                  .build();
  }
}
