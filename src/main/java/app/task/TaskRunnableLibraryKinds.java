// Kinds of TaskRunnable that copy library internals (CameraX preview stream observer, material's
// SwipeDismissBehavior settle step, CameraX ChainingListenableFuture) and that no app code creates, moved
// here unchanged from app/task/TaskRunnable.java. Not part of the build (excluded in the pom).
package app.task.librarykinds;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.arthenica.mobileffmpeg.Config;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.MapSystemRecorderActivity;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.sport.SportEditActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;
import app.sport.ui.ApplyListFragment;
import app.sport.ui.JudgeListFragment;
import app.sport.ui.SportRecord;
import app.sport.ui.ResponseHandler;
import app.trail.TrailDeleteTask;
import app.trail.TrailSummary;
import app.share.MapRecorderTask;
import app.share.TrailUploadTask;
import app.sync.StepRecordWorker;
import app.callback.ActionRunnable;
import app.callback.PlaybackTimerTask;
import app.callback.SwitchHolder;
import app.media.MediaUtils;
import app.chat.ui.ActivityMessageHandler;
import app.concurrent.CommonUtils;
import app.concurrent.DirectExecutor;
import app.data.RecordDao;
import app.http.request.Request;
import app.http.prepared.PreparedRequest;
import app.http.client.HttpClient;
import app.http.call.HttpCall;
import app.presenter.TrailShowPresenter;
import app.listener.TrailAdapterListener;
import app.records.RecordMeta;
import app.util.MarkerCoordinates;
import app.util.FutureAdapter;
import app.drag.DragHelper;
import app.viewcompat.ViewCompatHolder;
import app.viewcompat.ViewCompatApi;
import app.futures.ChainedFuture;
import app.futures.ChainingFuture;
import app.futures.FutureHelpers;
import app.listenable.ObservableFuture;
import app.completer.ResultCompleter;
import app.preview.StreamStateObserver;
import app.camera.CameraDetails;
import app.strings.StringHelpers;
import app.compress.VideoCompressor;
import app.source.MediaSource;
import com.arthenica.mobileffmpeg.FFmpeg;
import app.concat.ConcatSettings;

/**
 * Runs one of three actions chosen by kind: a camera state update (0), a swipe settle step (14) or
 * a future completion (15). The fields are final, so a task's action and objects never change. Any
 * other kind makes run return without doing anything.
 */
final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    /**
     * The boolean is not stored. This constructor always builds kind 14, the self-reposting settle
     * step.
     */
    public TaskRunnable(SwipeDismissBehavior target, View view, boolean flag) {
        this.kind = 14;
        this.target = target;
        this.arg = view;
    }

    /**
     * Reposts itself on each animation frame as long as the drag helper is still settling. It
     * stops once the helper is null or continueSettling returns false.
     */
    private final void postIfDragging() {
        // The helper is read again on every frame, so once the behavior's field is null, reposting
        // stops at the next frame.
        DragHelper viewDragHelper = ((SwipeDismissBehavior) this.target).a;
        if (viewDragHelper != null && viewDragHelper.continueSettling()) {
            WeakHashMap animatorMap = ViewCompatHolder.animatorMap;
            // Reuses this same instance, so no new runnable is allocated per frame.
            ViewCompatApi.postOnAnimation((View) this.arg, this);
        }
    }

    /**
     * Listener for a ChainingFuture's input. It copies the input's outcome to the completer and
     * always drops the input reference.
     */
    private final void onFutureDone() {
        // Every path ends with inputFuture cleared. A value or a failure goes to the completer,
        // and a cancelled input cancels this future.
        try {
            try {
                // Waits without being interrupted. By the time this runs the input is expected to
                // be done, so it does not block in practice.
                Object value = FutureHelpers.getUninterruptibly((ObservableFuture) this.arg);
                ResultCompleter completer = ((ChainingFuture) this.target).completer;
                // With no completer, the value is dropped, but the input is still released.
                if (completer != null) {
                    completer.set(value);
                }
                ((ChainingFuture) this.target).inputFuture = null;
            } catch (CancellationException e) {
                ((ChainingFuture) this.target).cancel(false);
                ((ChainingFuture) this.target).inputFuture = null;
            } catch (ExecutionException e2) {
                // The cause is unwrapped so the completer receives the original failure rather
                // than the ExecutionException wrapper.
                Throwable cause = e2.getCause();
                ResultCompleter completer = ((ChainingFuture) this.target).completer;
                if (completer != null) {
                    completer.setException(cause);
                }
                ((ChainingFuture) this.target).inputFuture = null;
            }
        } catch (Throwable th) {
            ((ChainingFuture) this.target).inputFuture = null;
            // inputFuture is cleared on this path too, so even an unexpected throwable does not
            // keep the finished input reachable.
            throw th;
        }
    }

    public final void run() {
        switch (this.kind) {
            case 0: {
                // Case 0 applies a camera state snapshot to the wrapped stream observer.
                StateObserverWrapper wrapper = (StateObserverWrapper) this.target;
                // Updates that arrive after the wrapper is deactivated are dropped.
                if (wrapper.active.get()) {
                    StateSnapshot snapshot = (StateSnapshot) this.arg;
                    // getClass throws NullPointerException on a null snapshot, and the call below
                    // does the same for a null observer, before any state is changed.
                    snapshot.getClass();
                    androidx.camera.view.i_2 idle = androidx.camera.view.i_2.IDLE;
                    StreamStateObserver observer = wrapper.observer;
                    observer.getClass();
                    CameraState cameraState = snapshot.state;
                    // Any closing or closed state resets to IDLE and cancels the running flow
                    // exactly once. An opening state starts a new flow only if none is started, so
                    // repeated OPEN updates do not stack flows.
                    if (cameraState == CameraState.CLOSING || cameraState == CameraState.CLOSED || cameraState == CameraState.RELEASING || cameraState == CameraState.RELEASED) {
                        observer.updateState(idle);
                        if (observer.streamStarted) {
                            observer.streamStarted = false;
                            Future future = (ChainedFuture) observer.flowFuture;
                            if (future != null) {
                                // cancel(false) does not interrupt work already running.
                                future.cancel(false);
                                observer.flowFuture = null;
                            }
                        }
                    } else if ((cameraState == CameraState.OPENING || cameraState == CameraState.OPEN || cameraState == CameraState.PENDING_OPEN) && !observer.streamStarted) {
                        observer.updateState(idle);
                        // The same list object is passed both to the first future's producer and
                        // to the final callback.
                        ArrayList arrayList = new ArrayList();
                        CameraDetails cameraInfo = (CameraDetails) observer.cameraInfo;
                        // The steps are chained on a direct executor, so each one runs on
                        // whichever thread completed the previous step.
                        ChainedFuture chain = ChainedFuture.from(FutureAdapter.getFuture(new androidx.camera.view.c(observer, cameraInfo, arrayList, 0)));
                        androidx.camera.view.b_2 firstStep = new androidx.camera.view.b_2(observer);
                        DirectExecutor executor = CommonUtils.getDirectExecutor();
                        chain.getClass();
                        // Each transform starts only after the previous future completes: the
                        // first future, then firstStep, then secondStep wrapped in a listener.
                        ChainingFuture transformed = FutureHelpers.transform(chain, firstStep, executor);
                        androidx.camera.view.b_2 secondStep = new androidx.camera.view.b_2(observer);
                        DirectExecutor executor2 = CommonUtils.getDirectExecutor();
                        ChainingFuture flow = FutureHelpers.transform(transformed, new TrailAdapterListener(12, secondStep), executor2);
                        // Stored so that a later closing state can cancel the whole chain through
                        // this one future.
                        observer.flowFuture = flow;
                        FutureHelpers.addCallback(flow, new TrailShowPresenter(observer, arrayList, cameraInfo, 5), CommonUtils.getDirectExecutor());
                        // Set only after the flow and its callback are in place, which keeps a
                        // second opening state from starting another flow.
                        observer.streamStarted = true;
                    }
                }
                return;
            }
            // Case 14 is one settle step of the swipe behavior, reposted per frame by
            // postIfDragging.
            case 14:
                postIfDragging();
                return;
            // Case 15 runs when a ChainingFuture's input completes and passes its outcome on.
            case 15:
                onFutureDone();
                return;
        }
    }
}
