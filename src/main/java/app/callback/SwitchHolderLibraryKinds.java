// Lines moved out of SwitchHolder unchanged: the kinds that copy library internals (CameraX camera2
// compat, Glide, WorkManager/Room, appcompat action mode, material bottom sheet insets, ViewPager and
// CardView internals, GMS result holders, kotlin sequences). No app code creates these kinds; the file
// stays out of the build.
package app.callback;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.A_2;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkDatabase_Impl;
import c0.F_2;
import c0.T_2;
import c0.Y_2;
import c0.u0_2;
import c0.w0_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import e.v_2;
import i.C_2;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import l1.x_2;
import p.H_2;
import p.u_2;

/**
 * Holds two untyped fields, primary and secondary, whose meaning is fixed by the int kind chosen
 * at construction: each constructor sets kind and fills the fields with the objects that kind's
 * methods later cast back. The methods i, y, r and toString switch on kind, while the rest assume
 * a single layout and cast without checking. Calling a method on a holder built for another kind
 * therefore fails with ClassCastException or NullPointerException. Locking depends on the layout:
 * releaseLock, getListFor and getAssignableListeners synchronize on the holder, while the camera
 * and pending-result methods lock the maps stored in the fields.
 */
class SwitchHolderLibraryKinds implements
        c0.s_2,
        L0.s_2,
        z.c,
        j1.d_2,
        k4.b_2,
        i1.k_2 {
    /**
     * Sets only kind and leaves both fields null, so any method that dereferences primary or
     * secondary throws NullPointerException on such a holder.
     */
    public SwitchHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * The first argument is stored in primary and the third in secondary, with kind in between.
     */
    public SwitchHolder(Object dao, int kind, Object callback) {
        this.kind = kind;
        this.primary = dao;
        this.secondary = callback;
    }

    /**
     * The arguments are stored crosswise: the first goes to secondary and the second to primary,
     * so callers must pass them in that order for the methods that cast these fields.
     */
    public SwitchHolder(Object executor, Object dialog, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = executor;
        this.primary = dialog;
    }

    /**
     * Builds the kind 12 layout that addParam and toString read. The target stays in secondary for
     * its class name, and an empty list in primary collects the key=value entries. a2.s_2.e is
     * given the target before it is stored.
     */
    public SwitchHolder(Object target) {
        kind = 12;
        a2.s_2.e(target);
        secondary = target;
        primary = new ArrayList();
    }

    /**
     * For kind 5, both fields must be assigned before dispatchEvent, because it casts primary and
     * secondary.
     */
    public SwitchHolder(int kind) {
        this.kind = kind;
        // Kinds other than 5, 11 and 23 get an empty name list in primary and a name-to-list map
        // in secondary, which is the layout that getListFor and getAssignableListeners read.
        switch (kind) {
            case 5:
                this.primary = new A_2();
                this.secondary = new W0.j_2();
                // The initial state is dispatched from inside the constructor, so the A_2 and the
                // future have already seen L0.s_2.f when the holder is returned.
                dispatchEvent(L0.s_2.f);
                return;
            case 11:
                // Weak keys let entries vanish once their key is no longer referenced elsewhere.
                // The synchronized wrappers are the monitors that completeAll locks.
                this.primary = Collections.synchronizedMap(new WeakHashMap());
                this.secondary = Collections.synchronizedMap(new WeakHashMap());
                return;
            case 23:
                // Kind 23 is the layout releaseLock reads: a map from key strings to n1.b_2 locks
                // in primary, and in secondary a V0.f whose v deque pools spare locks.
                this.primary = new HashMap();
                this.secondary = new V0.f(23);
                return;
            default:
                this.primary = new ArrayList();
                this.secondary = new HashMap();
                return;
        }
    }

    public SwitchHolder(WorkDatabase_Impl database, int kind) {
        this.kind = kind;
        // Both branches keep the database in primary for findDependentWorkIds. They differ only in
        // the second argument to U0.b_2: 3 for kind 8 and 0 for every other kind.
        switch (kind) {
            case 8:
                this.primary = database;
                this.secondary = new U0.b_2(database, 3);
                return;
            default:
                this.primary = database;
                this.secondary = new U0.b_2(database, 0);
                return;
        }
    }

    public SwitchHolder(CameraCaptureSession cameraCaptureSession, M0.a_2 compatHandler) {
        // Kind 27 is the layout that setRepeatingRequest2 and captureBurst2 read. The session
        // receives the requests, and the a field of the M0.a_2 is passed as their handler
        // argument.
        kind = 27;
        // getClass() throws NullPointerException on a null session before anything is stored.
        cameraCaptureSession.getClass();
        primary = cameraCaptureSession;
        secondary = compatHandler;
    }

    public SwitchHolder(Context context, B3.c params) {
        // Kind 28 is the layout of the camera manager methods. params.b is the map from callbacks
        // to wrappers and also serves as its own lock, and params.c_2 is the Handler passed to
        // CameraManager.
        kind = 28;
        primary = (CameraManager) context.getSystemService("camera");
        secondary = params;
    }
    /**
     * Kind 14 holds either an Animation in primary or an Animator in secondary, and the other
     * field is null.
     */
    public SwitchHolder(Animation animation) {
        kind = 14;
        primary = animation;
        this.secondary = null;
    }

    public SwitchHolder(Animator animator) {
        kind = 14;
        this.primary = null;
        secondary = animator;
    }

    public SwitchHolder(ViewPager viewPager) {
        kind = 3;
        this.secondary = viewPager;
        // The Rect is scratch space that r reuses on every insets pass, so that method allocates
        // no Rect of its own.
        this.primary = new Rect();
    }

    public SwitchHolder(CardView cardView) {
        // primary stays null; updateCardPadding reads only the CardView in secondary.
        kind = 2;
        this.secondary = cardView;
    }

    public SwitchHolder(CharSequence charSequence, X3.a_2 nextFunction) {
        // Kind 18 stores the input text in primary and the next function in secondary. The cast to
        // f4.d_2 throws ClassCastException at construction if nextFunction is some other X3.a_2.
        kind = 18;
        f4.c.e("input", charSequence);
        primary = charSequence;
        secondary = (f4.d_2) nextFunction;
    }
    private final void ignoreException(Throwable th) {
    }
    /**
     * One wrapper is kept per callback, so registering the same callback again reuses the first
     * wrapper. unregisterCameraCallback finds it by the same key. The CameraManager call runs
     * outside the map's lock.
     */
    public void registerCameraCallback(y.f executor, p.o_2 callback) {
        q.n_2 wrapper;
        B3.c params = (B3.c) secondary;
        // Lookup and insert happen under the same monitor that unregisterCameraCallback uses, so
        // two concurrent registrations of one callback still end up sharing a single wrapper.
        synchronized (((HashMap) params.b)) {
            wrapper = (q.n_2) ((HashMap) params.b).get(callback);
            if (wrapper == null) {
                wrapper = new q.n_2(executor, callback);
                ((HashMap) params.b).put(callback, wrapper);
            }
        }
        ((CameraManager) primary).registerAvailabilityCallback(wrapper, (Handler) params.c_2);
    }

    /**
     * Reference-counted release. Each call lowers the lock's count by one, and a count already
     * below 1 means there is nothing to release. The lock leaves the map only when the count
     * reaches zero. For example, a count of 2 drops to 1 and the lock stays; the next release
     * drops it to 0 and removes it.
     */
    public void releaseLock(String str) {
        n1.b_2 lock;
        synchronized (this) {
            Object found = ((HashMap) primary).get(str);
            K4.b_2.h("Argument must not be null", found);
            lock = (n1.b_2) found;
            // lock.b is the count of interested threads, the value the exception message reports.
            int count = lock.b;
            if (count < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + str + ", interestedThreads: " + lock.b);
            }
            int remaining = count - 1;
            lock.b = remaining;
            if (remaining == 0) {
                n1.b_2 removed = (n1.b_2) ((HashMap) primary).remove(str);
                // By this point the count has already been written as 0, so a mismatch throws with
                // the map entry removed and no lock pooled.
                if (!removed.equals(lock)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + lock + ", but actually removed: " + removed + ", safeKey: " + str);
                }
                // Only a lock whose count reached zero is offered here, so every pooled lock has b
                // equal to 0.
                V0.f pool = (V0.f) secondary;
                synchronized (((ArrayDeque) pool.v)) {
                    // The pool keeps at most 10 spare locks. Once 10 are held, a removed lock is
                    // dropped rather than pooled.
                    if (((ArrayDeque) pool.v).size() < 10) {
                        ((ArrayDeque) pool.v).offer(removed);
                    }
                }
            }
        }
        // The unlock happens after the monitor on this holder is released, so a thread waiting on
        // the lock never holds that monitor too.
        lock.a.unlock();
    }

    /**
     * The values are stored in x. The padding passed on is each side plus the matching side of w,
     * so left 4 with w.left 2 gives 6.
     */
    public void updateCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) secondary;
        cardView.x.set(left, top, right, bottom);
        Rect rect = cardView.w;
        CardView.a(cardView, left + rect.left, top + rect.top, right + rect.right, bottom + rect.bottom);
    }

    public int setRepeatingRequest2(CaptureRequest request, y.f executor, u_2 captureCallback) {
        try {
            // p.i_2 pairs the executor with the capture callback. The session's handler argument
            // is the a field of the M0.a_2 in secondary.
            p.i_2 callback = new p.i_2(executor, captureCallback);
            // Any checked CameraAccessException leaves through sneakyThrow undeclared.
            // captureBurst2 declares it instead.
            return ((CameraCaptureSession) primary).setRepeatingRequest(request, callback, ((M0.a_2) secondary).a);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void dispatchEvent(y.e_2 state) {
        ((A_2) primary).k(state);
        W0.j_2 future = (W0.j_2) secondary;
        if (state instanceof L0.r_2) {
            future.j((L0.r_2) state);
        } else if (state instanceof L0.p_2) {
            future.k(((L0.p_2) state).d);
        }
    }

    public void unregisterCameraCallback(CameraManager.AvailabilityCallback callback) {
        q.n_2 wrapper;
        if (callback != null) {
            B3.c params = (B3.c) secondary;
            synchronized (((HashMap) params.b)) {
                // Removing under the monitor means a second unregister of the same callback finds
                // no wrapper and passes null to CameraManager.
                wrapper = (q.n_2) ((HashMap) params.b).remove(callback);
            }
        } else {
            wrapper = null;
        }
        // d is set under the wrapper's own lock before the wrapper is unregistered. A null
        // callback passes null on to unregisterAvailabilityCallback.
        if (wrapper != null) {
            synchronized (wrapper.c) {
                wrapper.d = true;
            }
        }
        ((CameraManager) primary).unregisterAvailabilityCallback(wrapper);
    }

    /**
     * Each map is copied under its own monitor and the copies are iterated. Callbacks therefore
     * run with no lock held, and concurrent changes to the maps cannot break the loops. When z is
     * true every entry is completed; otherwise only entries whose value is true.
     */
    public void completeAll(boolean z, Status status) {
        HashMap hashMap;
        HashMap hashMap2;
        synchronized (((Map) primary)) {
            hashMap = new HashMap((Map) primary);
        }
        synchronized (((Map) secondary)) {
            hashMap2 = new HashMap((Map) secondary);
        }
        // Keys of primary are BasePendingResult objects completed through P(status), and keys of
        // secondary are u2.d_2 objects given a Y1.c built from the same status. For example, with
        // z false an entry mapped to false is skipped, and because only copies are iterated it
        // also stays in its map.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (z || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).P(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (z || ((Boolean) entry2.getValue()).booleanValue()) {
                ((u2.d_2) entry2.getKey()).b(new Y1.c(status));
            }
        }
    }

    /**
     * For example, "id" and 5 give "id=5"; a null value gives "id=null".
     */
    public void addParam(String key, Object value) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(key);
        sb2.append("=");
        sb2.append(value);
        String string = sb2.toString();
        ((ArrayList) primary).add(string);
    }

    public int captureBurst2(ArrayList requests, y.f executor, p.i_2 captureCallback) throws CameraAccessException {
        // The p.i_2 passed in is wrapped again in a new p.i_2 together with the executor. The
        // handler argument comes from the M0.a_2 in secondary, as in setRepeatingRequest2.
        p.i_2 callback = new p.i_2(executor, captureCallback);
        return ((CameraCaptureSession) primary).captureBurst(requests, callback, ((M0.a_2) secondary).a);
    }
    @Override
    public void d(Exception exc) {
        l1.A_2 generator = (l1.A_2) this.secondary;
        p1.o_2 loadData = (p1.o_2) primary;
        p1.o_2 current = generator.z;
        // Results from a load that is no longer the generator's current one are ignored.
        if (current != null && current == loadData) {
            // A current load reports the failure to v.c with the generator's original key A, the
            // fetcher, and the data source int that the fetcher returns from c().
            l1.e_2 originalKey = generator.A;
            j1.e_2 fetcher = loadData.c;
            int source = fetcher.c();
            generator.v.c(originalKey, exc, fetcher, source);
        }
    }

    @Override
    public boolean e(Object obj, File file, i1.h_2 options) {
        // The BitmapDrawable's bitmap is paired with the m1.a_2 in primary into an s1.c, and the
        // write is delegated to the s1.b_2 in secondary, whose result is returned. A resource
        // whose get() is not a BitmapDrawable throws ClassCastException.
        x_2 resource = (x_2) obj;
        s1.c bitmapResource = new s1.c(((BitmapDrawable) resource.get()).getBitmap(), (m1.a_2) primary);
        return ((s1.b_2) secondary).e(bitmapResource, file, options);
    }

    @Override
    public void f(Object obj) {
        // This is the success counterpart of d: the same check that primary is still generator.z
        // discards late results before anything is stored.
        l1.A_2 generator = (l1.A_2) this.secondary;
        p1.o_2 loadData = (p1.o_2) primary;
        p1.o_2 current = generator.z;
        if (current != null && current == loadData) {
            l1.l_2 strategy = generator.u.p;

            // Non-null data the strategy accepts for this source is stored in y and handed on
            // through v.l(). Anything else, null included, goes to v.b along with the key.
            if (obj != null && strategy.a(loadData.c.c())) {
                generator.y = obj;
                generator.v.l();
                return;
            }
            i1.e_2 key = loadData.a;
            j1.e_2 fetcher = loadData.c;
            int source = fetcher.c();
            l1.e_2 originalKey = generator.A;
            generator.v.b(key, obj, fetcher, source, originalKey);
        }
    }

    public CameraCharacteristics getCharacteristics(String str) throws q.a_2 {
        try {
            return ((CameraManager) primary).getCameraCharacteristics(str);
        } catch (CameraAccessException exc) {
            // Only CameraAccessException is wrapped in q.a_2; unchecked exceptions from
            // CameraManager pass through as they are.
            throw new q.a_2(exc);
        }
    }

    /**
     * Returns 2 whatever the options.
     */
    @Override
    public int h(i1.h_2 options) {
        int i = 2;
        return i;
    }

    @Override
    public void i(Object obj) {
        // The kind picks what this completion releases. Kind 13 releases the SurfaceTexture in
        // primary and clears the view's i reference. Kind 25 drops an H_2 tracked by the camera in
        // secondary. Any other kind releases both a Surface in primary and a SurfaceTexture in
        // secondary.
        switch (this.kind) {
            case 13: {
                u4.l_2.j("Unexpected result from SurfaceRequest. Surface was provided twice.", ((v.f) obj).a != 3);
                K4.b_2.l("TextureViewImpl", "SurfaceTexture about to manually be destroyed", null);
                ((SurfaceTexture) primary).release();
                androidx.camera.view.s_2 textureView = ((androidx.camera.view.r_2) secondary).u;
                // Either way i ends up null; the check only skips a redundant write.
                if (textureView.i != null) {
                    textureView.i = null;
                }
                break;
            }
            case 25: {
                p.r_2 camera = (p.r_2) secondary;
                camera.p_3.remove((H_2) primary);
                // state is the int that p.p_2.c derives from camera.d. For example, state 5 with j
                // 0 keeps the device open, while state 5 with j 2 closes it when k() is true.
                int state = p.p_2.c(camera.d);
                // The device is closed only when k() is true and the state is 4, 5 with j nonzero,
                // or 6. Clearing i afterwards keeps a later pass from closing the same device
                // again.
                if ((state == 4 || (state != 5 ? state == 6 : camera.j != 0)) && camera.k()) {
                    CameraDevice device = camera.i;
                    if (device != null) {
                        device.close();
                        camera.i = null;
                    }
                }
                break;
            }
            default:
                ((Surface) primary).release();
                ((SurfaceTexture) secondary).release();
                break;
        }
    }

    @Override
    public Iterator iterator() {
        return new l4.b_2(this);
    }

    /**
     * Binding null makes "prerequisite_id = NULL", which matches no row, so the result is empty.
     * Cursor and query are released on success and on failure.
     */
    public ArrayList findDependentWorkIds(String str) {
        w0.j_2 query = w0.j_2.w(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (str == null) {
            query.y(1);
        } else {
            query.z(1, str);
        }
        w0.i_2 database = (WorkDatabase_Impl) primary;
        database.b();
        Cursor cursor = database.g(query);
        try {
            // The list is presized to the row count, and column 0 is work_spec_id, the only
            // selected column.
            ArrayList array = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                array.add(cursor.getString(0));
            }
            cursor.close();
            query.A();
            return array;
        } catch (Throwable th) {
            cursor.close();
            query.A();
            throw th;
        }
    }

    /**
     * A name is recorded once, in first-request order. The same list object is returned on later
     * calls, so additions through it persist.
     */
    public synchronized List getListFor(String str) {
        // contains is a linear scan, so each call costs time proportional to the number of
        // recorded names.
        if (!((ArrayList) primary).contains(str)) {
            ((ArrayList) primary).add(str);
        }
        final List list = (List) ((HashMap) secondary).get(str);
        if (list != null) {
            return list;
        }
        List list2 = new ArrayList();
        ((HashMap) secondary).put(str, list2);
        return list2;
    }
    /**
     * Names are walked in registration order, so earlier names contribute first. An entry counts
     * when its a accepts cls and its b is a subtype of cls2, and each b appears once.
     */
    public synchronized ArrayList getAssignableListeners(Class cls, Class cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();

        for (String str : (ArrayList<String>) this.primary) {

            List<A1.e_2> list = (List) ((HashMap) secondary).get(str);

            // A name with no list in the map contributes nothing.
            if (list == null) {
                continue;
            } else {

                for (A1.e_2 entry : list) {

                    // For example, an entry with a Object and b String matches a query with cls
                    // Integer and cls2 CharSequence, because Object accepts Integer and String is
                    // a CharSequence.
                    boolean isAssignableFrom = entry.a.isAssignableFrom(cls) && cls2.isAssignableFrom(entry.b);

                    // The contains check keeps each b once, and the first name that yields it
                    // fixes its position in the result.
                    if (isAssignableFrom && !arrayList.contains(entry.b)) {
                        arrayList.add(entry.b);
                    }
                }
            }
        }

        return arrayList;
    }
    @Override
    public w0_2 r(View view, w0_2 windowInsets) {
        // Kind 3 merges the insets reported by a ViewPager's children. Every other kind applies
        // bottom sheet padding and margins, using the K2.n_2 initial padding in secondary and the
        // A2.d_2 in primary.
        switch (kind) {
            // rect is reused scratch space. It starts at the pager's insets, and each side is
            // lowered to the smallest value any child reports. For example, a pager top of 80 with
            // children reporting 80 and 0 gives 0.
            case 3: {
                w0_2 insets = T_2.i(view, windowInsets);
                u0_2 impl = insets.a;
                // When impl.m() is true, the insets pass through untouched and no child is
                // consulted.
                if (!impl.m()) {
                    Rect rect = (Rect) primary;
                    rect.left = insets.b();
                    rect.top = insets.d();
                    rect.right = insets.c();
                    rect.bottom = insets.a();
                    ViewGroup viewGroup = (ViewPager) secondary;
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // Each child is dispatched the pager's insets through T_2.b, and the
                        // insets it returns are what get compared.
                        w0_2 childInsets = T_2.b(viewGroup.getChildAt(i), insets);
                        rect.left = Math.min(childInsets.b(), rect.left);
                        rect.top = Math.min(childInsets.d(), rect.top);
                        rect.right = Math.min(childInsets.c(), rect.right);
                        rect.bottom = Math.min(childInsets.a(), rect.bottom);
                    }
                    return insets.f(rect.left, rect.top, rect.right, rect.bottom);
                }
                return insets;
            }
            default: {
                K2.n_2 initialPadding = (K2.n_2) secondary;
                int startPadding = initialPadding.a;
                A2.d_2 callbackHandler = (A2.d_2) primary;
                u0_2 impl = windowInsets.a;
                T.c barInsets = impl.f(7);
                T.c gestureInsets = impl.f(32);
                int topInset = barInsets.b;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) callbackHandler.w;
                // w records the top bar inset on every pass, whether or not any padding flag is
                // set.
                bottomSheetBehavior.w = topInset;
                boolean rtl = K2.k_2.e(view);
                int paddingBottom = view.getPaddingBottom();
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                boolean bottomPadding = bottomSheetBehavior.o;
                if (bottomPadding) {
                    // With flag o, the bottom padding becomes the bottom inset plus
                    // initialPadding.c, and the inset is also saved in v. For example, an inset of
                    // 24 with c 8 gives 32.
                    paddingBottom = (bottomSheetBehavior.v = windowInsets.a()) + initialPadding.c;
                }
                int endPadding = initialPadding.b;
                int leftInset = barInsets.a;
                // The left side takes end padding in RTL and start padding otherwise. For example,
                // LTR with start 16 and left inset 0 gives 16; RTL with end 8 and left inset 10
                // gives 18.
                if (bottomSheetBehavior.p) {
                    paddingLeft = (rtl ? endPadding : startPadding) + leftInset;
                }
                int rightInset = barInsets.c;
                if (bottomSheetBehavior.q) {
                    // The right side mirrors the left: LTR takes end padding and RTL takes start
                    // padding. For example, LTR with end 8 and a right inset of 10 gives 18.
                    paddingRight = (!rtl ? endPadding : startPadding) + rightInset;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                boolean layoutChanged = false;
                // Flags s, t and u each copy one bar inset into the matching margin, and only a
                // differing value counts as a change.
                if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != leftInset) {
                    marginLayoutParams.leftMargin = leftInset;
                    layoutChanged = true;
                }
                if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != rightInset) {
                    marginLayoutParams.rightMargin = rightInset;
                    layoutChanged = true;
                }
                if (bottomSheetBehavior.u && marginLayoutParams.topMargin != barInsets.b) {
                    marginLayoutParams.topMargin = barInsets.b;
                    layoutChanged = true;
                }
                // Layout params are set again only when a margin actually changed.
                if (layoutChanged) {
                    view.setLayoutParams(marginLayoutParams);
                }
                // Top padding is always kept; only the left, right and bottom padding can change
                // here.
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
                boolean gesturesChanged = callbackHandler.v;
                if (gesturesChanged) {
                    // With callbackHandler.v set, m takes the d side of the gesture insets.
                    bottomSheetBehavior.m = gestureInsets.d;
                }
                // J() runs only when the bottom padding or the gesture inset may have moved.
                if (bottomPadding || gesturesChanged) {
                    bottomSheetBehavior.J();
                }
                // The insets are returned unchanged, so children still receive them.
                return windowInsets;
            }
        }
    }
    public void onDestroyActionMode2(h.a_2 action) {
        S0.h_2 wrapper = (S0.h_2) primary;
        // The h.a_2 is turned into an h.f through wrapper.l before the platform
        // ActionMode.Callback in wrapper.a is notified.
        h.f actionMode = wrapper.l(action);
        ((ActionMode.Callback) wrapper.a).onDestroyActionMode(actionMode);
        v_2 delegate = (v_2) secondary;
        if (delegate.Q != null) {
            // The pending R runnable is removed from the decor view only when Q is set.
            delegate.F.getDecorView().removeCallbacks(delegate.R);
        }
        if (delegate.P != null) {
            // Any running animator is cancelled before the new fade to 0 starts. The new one is
            // kept in S so the next call can cancel it.
            Y_2 previous = delegate.S;
            if (previous != null) {
                previous.b();
            }
            Y_2 animator = T_2.a(delegate.P);
            animator.a(0.0f);
            delegate.S = animator;
            animator.d(new W4.a_2(3, this));
        }
        // O is cleared, F_2.c runs on V and H() is called whether or not P was present.
        delegate.O = null;
        ViewGroup viewGroup = delegate.V;
        WeakHashMap weakHashMap = T_2.a;
        F_2.c(viewGroup);
        delegate.H();
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 12:
                // Kind 12 prints the target's simple class name and its entries, such as
                // Name{id=5, w=2}.
                StringBuilder sb2 = new StringBuilder(100);
                sb2.append(secondary.getClass().getSimpleName());
                sb2.append('{');
                ArrayList arrayList = (ArrayList) primary;
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    sb2.append((String) arrayList.get(i));
                    if (i < size - 1) {
                        sb2.append(", ");
                    }
                }
                sb2.append('}');
                return sb2.toString();
            case 15:
                // Kind 15 prints the lower bound from primary and the upper bound from secondary
                // through their own toString.
                return "Bounds{lower=" + (T.c) primary + " upper=" + (T.c) secondary + "}";
            default:
                return super.toString();
        }
    }

    public boolean onPrepareActionMode2(h.a_2 action, i.m_2 menu) {
        ViewGroup viewGroup = ((v_2) secondary).V;
        WeakHashMap weakHashMap = T_2.a;
        // F_2.c runs on the delegate's V before the callback is consulted, so it happens even if
        // the callback then returns false.
        F_2.c(viewGroup);
        S0.h_2 wrapper = (S0.h_2) primary;
        h.f actionMode = wrapper.l(action);
        G.l_2 menus = (G.l_2) wrapper.d;
        // Menu wrappers are cached in d per menu, so repeated prepares hand the callback the same
        // C_2.
        Menu menuOrDefault = (Menu) menus.getOrDefault(menu, null);
        if (menuOrDefault == null) {
            menuOrDefault = new C_2((Context) wrapper.b, menu);
            menus.put(menu, menuOrDefault);
        }
        return ((ActionMode.Callback) wrapper.a).onPrepareActionMode(actionMode, menuOrDefault);
    }

    /**
     * A status of 0 posts the value; any other status posts a failure carrying it. Both run on the
     * handler's thread.
     */
    public void postResult(Z.f result) {
        int status = result.b;
        Handler handler = (Handler) this.secondary;
        V0.f callback = (V0.f) this.primary;
        if (status == 0) {
            // The success path posts result.a. The failure path posts only the status together
            // with the V0.f callback, and result.a is not passed on.
            handler.post(new z.e_2(callback, 14, result.a));
        } else {
            handler.post(new ActionRunnable(status, 3, callback));
        }
    }
    /**
     * Kind 25 ignores failure; every other kind turns it into an IllegalStateException.
     */
    @Override
    public void y(Throwable e) {
        switch (this.kind) {
            case 13:
                // Kinds 13 and the default differ only in the message, and both keep e as the
                // cause.
                throw new IllegalStateException("SurfaceReleaseFuture did not complete nicely.", e);
            case 25:
                break;
            default:
                throw new IllegalStateException("Future should never fail. Did it get completed by GC?", e);
        }
    }

    public void openCamera2(String str, y.f executor, CameraDevice.StateCallback stateCallback) throws q.a_2 {
        // Null executor or callback fail here, before the wrapper is built. CameraAccessException
        // is wrapped in q.a_2, as in getCharacteristics.
        executor.getClass();
        stateCallback.getClass();
        q.i_2 wrapper = new q.i_2(executor, stateCallback);
        B3.c params = (B3.c) secondary;
        try {
            ((CameraManager) primary).openCamera(str, wrapper, (Handler) params.c_2);
        } catch (CameraAccessException exc) {
            throw new q.a_2(exc);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The generic type E is erased, so this cast is unchecked at runtime and the original
        // throwable propagates unchanged. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...); that throw is never reached.
        throw (E) thrown;
    }
}
