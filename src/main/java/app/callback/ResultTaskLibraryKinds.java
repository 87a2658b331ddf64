// Lines moved out of ResultTask unchanged: the kinds that copy library internals (Tencent MTA event
// store, WorkManager workers, constraint proxies and trackers, fonts request, core window insets
// animation, CameraX session and LiveData, material AppBarLayout fling). No app code creates these
// kinds; the file stays out of the build.
package app.callback;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.view.Surface;
import android.widget.OverScroller;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.A_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;
import com.google.android.material.appbar.AppBarLayout;
import app.sync.StepRecordWorker;
import app.task.TaskItem;
import async.Envelope;
import async.Producer;
import behavior.AppBarScroller;
import camera.SessionHolder;
import compat.InsetsDispatch;
import compat.InsetsState;
import compat.ViewAnimation;
import future.Future;
import listener.Listener;
import payload.Payload;
import spec.Spec;
import tracking.Tracker;
import util.ComponentEnabler;
import work.Logger;
import work.Result;
import workimpl.Completer;
import workimpl.Manager;
import workimpl.Worker;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

final class ResultTaskLibraryKinds {
    public final void run() {
        switch (this.kind) {
        Object produced = null;
            case 0: {
                EventStore eventStore = (EventStore) this.arg1;
                Listener listener = (Listener) this.arg2;
                Payload payload = (Payload) this.target;
                synchronized (eventStore) {
                    // The count is checked while eventStore is locked, so the decision to save and
                    // the save itself happen under the same lock.
                    if (SdkConfig.count > 0) {
                        eventStore.save(listener, payload);
                    }
                }
                return;
            }
            case 1: {
                StatusListener statusListener = (StatusListener) this.target;
                ((ListProcessor) this.arg1).process((List) this.arg2, statusListener);
                return;
            }
            case 2: {
                boolean outcome = true;
                // An interrupted or failed future leaves outcome at true, so the completer still
                // gets an answer in those cases.
                try {
                    outcome = (Boolean) ((Future) this.arg1).get();
                } catch (InterruptedException | ExecutionException unused) {
                }
                ((Completer) this.arg2).complete((String) this.target, outcome);
                return;
            }
            case 3: {
                Future future = (Future) this.target;
                Worker worker = (Worker) this.arg1;
                // The arg2 future is a prerequisite, so startWork() runs only after it completes.
                // If the wait throws, or startWork throws, that Throwable goes to future and the
                // runner is never started.
                try {
                    ((Future) this.arg2).get();
                    Logger.get().info(Worker.TAG, "Starting work for " + worker.spec.id);
                    // The result is kept on the worker as well as handed to the caller's future,
                    // so the two always refer to the same object.
                    future.set(worker.result = worker.runner.startWork());
                } catch (Throwable th) {
                    future.setException(th);
                }
                return;
            }
            case 4: {
                Worker worker2 = (Worker) this.arg1;
                String workDescription = (String) this.target;
                // The outer finally makes cleanup() run on every path: success, null result,
                // cancellation, interruption or failure, and also for any other runtime exception
                // that escapes.
                try {
                    try {
                        Result workResult = (Result) ((Future) this.arg2).get();
                        // A null result is logged as a failure, and output keeps whatever value it
                        // already had.
                        if (workResult == null) {
                            Logger.get().warning(Worker.TAG, worker2.spec.id + " returned a null result. Treating it as a failure.");
                        } else {
                            Logger.get().info(Worker.TAG, String.format("%s returned a %s result.", worker2.spec.id, workResult));
                            worker2.output = workResult;
                        }
                    } catch (CancellationException e) {
                        Logger.get().error(Worker.TAG, workDescription + " was cancelled", e);
                    } catch (InterruptedException | ExecutionException e2) {
                        Logger.get().warning(Worker.TAG, workDescription + " failed because it threw an exception/error", e2);
                    }
                } finally {
                    worker2.cleanup();
                }
                return;
            }
            case 5: {
                Intent intent = (Intent) this.arg2;
                Context context = (Context) this.target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.arg1;
                // finish() sits in finally so the broadcast's PendingResult is always released,
                // even if reading extras or toggling a component throws. Any extra that is missing
                // defaults to false, which disables that proxy.
                try {
                    boolean booleanExtra = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean booleanExtra2 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean booleanExtra3 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean booleanExtra4 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    Logger.get().info(ConstraintProxyUpdateReceiver.a, "Updating proxies: BatteryNotLowProxy enabled (" + booleanExtra + "), BatteryChargingProxy enabled (" + booleanExtra2 + "), StorageNotLowProxy (" + booleanExtra3 + "), NetworkStateProxy enabled (" + booleanExtra4 + ")");
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, booleanExtra);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryChargingProxy.class, booleanExtra2);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$StorageNotLowProxy.class, booleanExtra3);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$NetworkStateProxy.class, booleanExtra4);
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 6: {
                Spec workSpec = ((WorkDatabase) this.arg2).n().getWorkSpec((String) this.target);
                // An unknown or disabled spec is ignored, so nothing is tracked and the callback
                // is not notified.
                if (workSpec == null || !workSpec.isEnabled()) {
                    return;
                }
                Object lock = ((Tracker) this.arg1).lock;
                // The map insert, the pending add and the callback all happen under one lock, so
                // other holders of the lock never see a spec in one collection but not the other.
                // The callback itself runs while the lock is held.
                synchronized (lock) {
                    Tracker tracker = (Tracker) this.arg1;
                    tracker.tracked.put((String) this.target, workSpec);
                    tracker.pending.add(workSpec);
                    tracker.callback.onChanged(tracker.pending);
                }
                return;
            }
            case 7:
                ((Manager) this.arg2).tracker.track((String) this.target, (Payload) this.arg1);
                return;
            case 8: {
                // If the producer throws, the exception is dropped and a null result is still
                // posted. Receivers of kind 15 must therefore accept null.
                try {
                    produced = ((Producer) this.arg2).call();
                } catch (Exception unused2) {
                }
                DispatchTask dispatchTask = new DispatchTask((Envelope) this.target, 15, produced);
                ((Handler) this.arg1).post(dispatchTask);
                return;
            }
            case 9: {
                SwitchHolder holder = (SwitchHolder) this.target;
                // Insets are dispatched to the view before the animator starts, so the first
                // animation frame already sees them.
                InsetsDispatch.dispatch((View) this.arg2, holder);
                ((ValueAnimator) this.arg1).start();
                return;
            }
            case 11:
                ((SessionHolder) this.arg1).callback.onSurfacePrepared((CameraCaptureSession) this.arg2, (Surface) this.target);
                return;
            case 22: {
                StepRecordWorker recordWorker = (StepRecordWorker) this.arg1;
                ((A_2) recordWorker.source).i((TaskItem) this.arg2);
                ((A_2) recordWorker.source).f((TaskItem) this.target);
                return;
            }
            case 23:
                continueScroll();
                return;
    /**
     * Kind 23. It steps the fling by one frame and reposts itself until the scroller stops. A null
     * child or scroller ends the loop without any final step.
     */
    private void continueScroll() {
        View child = (View) target;
        if (child == null) {
            return;
        }

        AppBarScroller behavior = (AppBarScroller) arg1;
        OverScroller scroller = behavior.scroller;
        if (scroller == null) {
            return;
        }

        boolean running = scroller.computeScrollOffset();
        CoordinatorLayout parent = (CoordinatorLayout) arg2;
        if (running) {
            behavior.applyOffset(parent, child, behavior.scroller.getCurrY());
            // Reposting this same task keeps a single runnable driving the whole fling.
            ViewAnimation.postOnAnimation(child, this);
        } else {
            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
            AppBarLayout bar = (AppBarLayout) child;
            baseBehavior.B(parent, bar);
            if (bar.E) {
                bar.e(bar.f(AppBarLayout.BaseBehavior.y(parent)));
            }
        }
    }
    /**
     * The boolean parameter only tells this overload apart from the four-argument constructor. It
     * is never read, and kind is always 0.
     */
    public ResultTask(EventStore eventStore, Listener listener, Payload payload, boolean ignored) {
        this.kind = 0;
        this.arg1 = eventStore;
        this.arg2 = listener;
        this.target = payload;
    }

    /**
     * Builds kind 5. The PendingResult goes in arg1 so that case 5 can finish it once the
     * components have been toggled.
     */
    public ResultTask(Intent intent, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 5;
        this.arg2 = intent;
        this.target = context;
        this.arg1 = pendingResult;
    }

    /**
     * The insets argument only picks this overload. It is not stored, and kind 9 reads only the
     * view, holder and animator.
     */
    public ResultTask(View view, InsetsState insets, SwitchHolder value, ValueAnimator animator) {
        this.kind = 9;
        this.arg2 = view;
        this.target = value;
        this.arg1 = animator;
    }
    // okhttp FormBody.Builder.add("openid", openid), inlined in kind 16:
    void addOpenid() {
                ArrayList names = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                // openid is validated before it is encoded into the form.
                ParameterChecks.check("value", openid);
                names.add(UrlEncoder.encode("openid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(openid, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
    }
}
