package app.dispatch;

import assets.PrefsStore;

import device.DeviceCache;

import filter.CpuDirFilter;

import construct.ObjectFactory;

import json.JsonTypeException;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.H_2;
import androidx.fragment.app.K_2;
import androidx.fragment.app.W;
import androidx.fragment.app.u_2;
import androidx.viewpager2.widget.ViewPager2;

import views.InsetsImpl;
import views.InsetsWrapper;
import views.RootInsets;
import views.ViewAccess;
import views.ViewCommand;
import views.ViewHelper;

import com.garrora.step.fragment.SportActivity;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.UploadActivity;

import refresh.RefreshListener;

import menu.MenuCallback;
import menu.MenuModel;

import widget.FitWindowsHelper;
import widget.MenuItemListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.parcel.ListenerRequest;

import http.HttpClient;

import loader.AssetOpener;
import loader.FactorySource;
import loader.LocalSource;
import loader.ModelSource;
import loader.SourceCache;
import loader.SourceFactory;
import loader.SourceRegistry;
import loader.UriOpener;

import app.map.SearchTask;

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

import spec.RequestSpec;

import request.HttpRequest;

import app.media.DialogClickHandler;
import app.media.MediaUtils;

import app.sync.LoginTask;
import app.sync.StepRecordWorker;

import tasks.BackgroundTask;

import select.SelectItem;

import region.RegionNode;

import app.trail.TrailPoint;

import registry.ClassHandler;

import gesture.GestureHandler;

import text.TextViewHelper;

import compat.DialogParams;
import compat.WindowDelegate;

import dialog.DialogBuilder;

import limit.UploadLimiter;

import content.Colors;
import content.PathRoots;
import content.Permissions;

import permission.PermissionRequester;

import fit.FitWriter;

import strings.Concat;

import coordinator.ChildParams;

import util.Equality;

import fetch.AssetFileFetcher;
import fetch.ContentUriFetcher;
import fetch.Fetcher;

import events.EventHandler;

import app.camera.listeners.CameraController;

import app.stats.SelectListener;

/**
 * A single class serves many callback interfaces. Each method casts target to the type it expects,
 * so a kind and target that do not match fail with a ClassCastException.
 */
public final class TaggedDelegate
    implements FitnessScopes,
        RefreshListener,
        ViewCommand,
        ObjectFactory,
        EventHandler,
        androidx.activity.result.b_2,
        MenuCallback,
        CpuDirFilter,
        CameraController,
        SourceFactory,
        AssetOpener,
        UriOpener,
        PrefsStore,
        MenuItemListener,
        SelectListener {
  // selects which behaviour the shared methods take
  public final int kind;

  public Object target;

  public TaggedDelegate(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * The request stored here is read back in accept when the registration parcel is built.
   */
  public TaggedDelegate(TrailShowPresenter owner, ListenerRequest request) {
    this.kind = 15;
    this.target = request;
  }

  /**
   * Kind 21 gets a cache and kind 25 leaves target null. Every other kind gets a map, and only
   * that map can be filled through register.
   */
  public TaggedDelegate(int availability) {
    this.kind = availability;
    switch (availability) {
      case 21:
        this.target = new SourceCache(500L);
        break;
      case 25:
        break;
      default:
        this.target = new HashMap(3);
        break;
    }
  }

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

  public void fetchData(Context context, String name) {

        // The client is created on first use and reused after that. A target of another type fails
        // the cast.
        if (((HttpClient)target) == null) {
            target = new HttpClient();
        }
        RequestSpec builder = new RequestSpec(3);

        builder.url(MediaUtils.iconUrl + "/" + name);
        HttpRequest requestBody = builder.build();
        HttpClient client = (HttpClient) target;
        W.p(client, client, requestBody).enqueue(new StepRecordWorker(context, 0, name));

  }

  public void startBackgroundTask(Activity activity, Context Filter, String allowedPackages, String MANAGE_MANAGED_PROFILE_PERMISSION) {
      new Thread(new BackgroundTask(this, allowedPackages, MANAGE_MANAGED_PROFILE_PERMISSION, activity, Filter, 2)).start();

  }

  public void startDeviceTask(Activity toolButton, Context Filter, String allowedPackages, String MANAGE_MANAGED_PROFILE_PERMISSION) {
      // The device's ANDROID_ID is read here on the calling thread and handed to the login task.
      String android_id = Settings.Secure.getString(Filter.getContentResolver(),
        Settings.Secure.ANDROID_ID);
      Thread thread = new Thread(new LoginTask(this, allowedPackages, MANAGE_MANAGED_PROFILE_PERMISSION,
              android_id, toolButton, Filter));
      thread.start();

  }

  @Override
  public void onSelect(SelectItem span) {
    UploadActivity uploadActivity = (UploadActivity) this.target;
    // The selected node must be at least two levels deep, because its parent and grandparent are
    // both read. The text shows grandparent, parent, node.
    uploadActivity.point.title = ((RegionNode) span).name;
    uploadActivity.point.cover = ((RegionNode) span).parent.name;
    uploadActivity.point.author = ((RegionNode) span).parent.parent.name;
    uploadActivity.regionText.setText( uploadActivity.point.author + " " + uploadActivity.point.cover + " " + uploadActivity.point.title);
  }

  public void register(Class inPush, ClassHandler memberName) {
    ((HashMap) target).put(inPush, memberName);
  }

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
  public void onMenuItemClick(MenuItem schedule) {
    RecordShowActivity recordShowActivity = (RecordShowActivity) this.target;
    int itemId = schedule.getItemId();
    if (itemId == 2131296556) {
      if (!recordShowActivity.userProfile.loggedIn) {
        RecordShowActivity context = recordShowActivity.activityContext;
        String whence = MediaUtils.trailUrl;
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        ((DialogParams) dialogBuilder.params).message = "未登录，先登录账号？";

        dialogBuilder.positive("确定", new DialogClickHandler(0, context));
        dialogBuilder.create().show();
      } else if (recordShowActivity.activePoints.size() > 131072) {
        Toast.makeText(
                recordShowActivity.getApplicationContext(), "上传失败，文件需小于2M!", Toast.LENGTH_SHORT)
            .show();
      } else {
        if (!UploadLimiter.canUpload(recordShowActivity.activityContext)) {
          Toast.makeText(
                  recordShowActivity.getApplicationContext(), "不可频繁上传,请明天再试!", Toast.LENGTH_SHORT)
              .show();
        }
        Intent intent = new Intent(recordShowActivity, UploadActivity.class);
        intent.putExtra("record_id", recordShowActivity.recordId);
        recordShowActivity.startActivityForResult(intent, 1);
      }
    } else if (itemId == 2131296813) {
      org.maplibre.android.maps.s_2 camera = recordShowActivity.mapCamera;
      if (camera != null) {
        camera.i(new GestureHandler(25, recordShowActivity));
      }
    } else if (itemId == 2131296497) {
      String[] req = RecordShowActivity.movingIconIds;
      // Without storage permission, the method requests it with request code 2, shows a toast and
      // returns. The user has to tap the item again after granting it.
      if (Permissions.check(recordShowActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
        PermissionRequester.request(
            recordShowActivity,
            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
            2);
        Toast.makeText(recordShowActivity.activityContext, "请先授权存储权限", Toast.LENGTH_SHORT).show();
        return;
      } else {
        String path =
            MediaUtils.getImgTrailTempDir(
                    recordShowActivity.activityContext)
                + "/"
                + recordShowActivity.record.getDate().getTime() + ".fit";
        // The export file is named after the record's start time in milliseconds. An existing file
        // with that name is shared as it is and is not rewritten.
        if (!new File(path).exists()) {
          if (path.endsWith(".fit")) {
            FitWriter.write(path,
                    recordShowActivity.activePoints, Long.parseLong(recordShowActivity.record.number) );
          } else {
            ArrayList arrayList = recordShowActivity.activePoints;
            File file = new File(path);
            if (file.exists()) {
              file.delete();
            }
            try {
              FileOutputStream fos = new FileOutputStream(path);
              DataOutputStream dos = new DataOutputStream(fos);

              for (int i = 0; i < arrayList.size(); i++) {
                long unixTime = ((TrailPoint) arrayList.get(i)).timestamp / 1000L;

                int altitude = (int) (((TrailPoint) arrayList.get(i)).altitude * 1000);
                dos.writeDouble(((TrailPoint) arrayList.get(i)).latitude);
                dos.writeDouble(((TrailPoint) arrayList.get(i)).longitude);

                String altitudeStr = MediaUtils.trailUrl;

                // low 32 bits of the seconds, then the altitude in thousandths
                byte[] timeBytes = {
                        (byte) (unixTime >> 24 & 0xffL),
                        (byte) (unixTime >> 16 & 0xffL),
                        (byte) (unixTime >> 8 & 0xffL),
                        (byte) (unixTime & 0xffL),
                        (byte) (altitude >> 24 & 0xff),
                        (byte) (altitude >> 16 & 0xff),
                        (byte) (altitude >> 8 & 0xff),
                        (byte) (altitude & 0xff),
                };
                ByteBuffer byteBuffer = ByteBuffer.allocate(8);
                byteBuffer.put(timeBytes, 0, 8);
                ((Buffer) byteBuffer).flip(); // need flip

                dos.writeLong(byteBuffer.getLong());
              }
              dos.flush();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        Context context = recordShowActivity.activityContext;
        File imageFile = new File(path);
        if (imageFile.exists()) {
          Intent intent = new Intent("android.intent.action.SEND");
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
          intent.putExtra("android.intent.extra.STREAM", contentUri);
          intent.setType("text/plain");
          // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. Without it, the receiving app cannot open
          // the content Uri.
          intent.addFlags(1);

          Intent chooser = Intent.createChooser(intent, "分享文件");
          context.startActivity(chooser);
        }

      }
    } else if (itemId == 2131296815) {
      Intent intent = new Intent(recordShowActivity.activityContext, MapRecorderActivity.class);

      intent.putExtra("record_id", recordShowActivity.recordId);
      recordShowActivity.startActivity(intent);
    }
  }

  @Override
  public void startSport() {
    SportActivity sportActivity = (SportActivity) this.target;
    // The stored city selection fills a missing phone. If neither is set, the spinner is stopped
    // and the user is asked to pick a city.
    if (sportActivity.phone == null) {
      sportActivity.phone = sportActivity.prefs.selection;
    }

    if (sportActivity.phone != null) {

      long currentTimeMillis = System.currentTimeMillis();
      Thread thread = new Thread(new SearchTask(sportActivity,
              sportActivity.phone, 0, currentTimeMillis, 1));
      thread.start();

    } else {
      sportActivity.refreshLayout.setRefreshing(false);
      Toast.makeText(sportActivity.self, "请先选择所在城市!", Toast.LENGTH_SHORT).show();
    }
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
}
