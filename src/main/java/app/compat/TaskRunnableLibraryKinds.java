// Kinds of app.compat.TaskRunnable that copy library internals (material BottomSheetBehavior, activity
// result registry, WorkManager foreground service, camera2 callbacks, futures allAsList) and that no app
// code creates, moved here unchanged from app/compat/TaskRunnable.java. Not part of the build.
package app.compat.librarykinds;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.work.impl.foreground.SystemForegroundService;
import com.alibaba.fastjson2.i_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import app.dispatch.TaggedDelegate;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sync.LoginTask;
import camera.CaptureCallbackHolder;
import cameradevice.DeviceCallbackHolder;
import events.EventBus;
import futures.FutureUtils;
import futures.ListFuture;
import intents.IntentHandler;
import event.BusMessage;
import tasks.ObservableFuture;
import util.MarkerCoordinates;

/**
 * Runs one deferred call chosen by kind, using target, value and argument fixed at construction;
 * each branch casts them to its own types, so they must match the kind.
 */
final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object argument;

    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        int value = this.value;
        // Kinds 0 to 7 each pass value on to a single call; every other kind takes the
        // combined-future path in default.
        switch (kind){
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                bottomSheetBehavior.F((View) argument, value, false);
                return;
            case 1:
                // For this kind the intent is the target and the handler is the argument, and
                // value is passed along with the intent.
                Intent intent = (Intent) target;
                IntentHandler handler = (IntentHandler) argument;
                handler.handleIntent(intent, value);
                return;
            case 2:
                ((SystemForegroundService) target).y.notify(value, (Notification) argument);
                return;
            case 3:
                // The result delivered is whatever the TaggedDelegate holds in its target, passed
                // on as a Serializable.
                Serializable taggedDelegate = (Serializable) ((TaggedDelegate) argument).target;
                androidx.activity.result.g listener = (androidx.activity.g) target;
                // With no key for value in a, nothing is delivered.
                String str = (String) listener.a.get(value);
                if (str != null) {
                    androidx.activity.result.e_2 entry = (androidx.activity.result.e_2) listener.e.get(str);
                    if (entry != null) {
                        androidx.activity.result.b_2 mOnResult = entry.a;
                        // The result is delivered only if the key was still in d. Removing it
                        // there means a second run for the same key delivers nothing.
                        if (listener.d.remove(str)) {
                            mOnResult.j(taggedDelegate);
                            return;
                        }
                        return;
                    }
                    // With no entry for the key, the result is kept in f instead.
                    listener.g.remove(str);
                    listener.f.put(str, taggedDelegate);
                    return;
                }
                return;
            case 4:
                // The SendIntentException travels as an extra on an intent with the
                // INTENT_SENDER_REQUEST action.
                Intent intent2 = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) argument);
                ((androidx.activity.g) target).a(value, 0, intent2);
                return;
            case 5:
                Typeface toSetTypeface = (Typeface) target;
                TextView typeface = (TextView) argument;
                // value is the style argument of setTypeface.
                typeface.setTypeface(toSetTypeface, value);
                return;
            case 6:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) target).callback).onCaptureSequenceAborted((CameraCaptureSession) argument, value);
                return;
            case 7:
                ((DeviceCallbackHolder) target).callback.onError((CameraDevice) argument, value);
                return;
            default:
                // value is this dependency's slot index in values.
                Future future = (ObservableFuture) argument;
                ListFuture listFuture = (ListFuture) target;
                // remaining counts dependencies not yet finished, and values holds one slot per
                // dependency.
                AtomicInteger remaining = listFuture.remaining;
                ArrayList values = listFuture.values;
                boolean done = listFuture.isDone();
                boolean allMustSucceed = listFuture.allMustSucceed;
                // This path returns before the try, so remaining is not decremented for this
                // dependency.
                if (done || values == null) {
                    // The check fails unless allMustSucceed is set; in that mode an earlier
                    // failure or cancellation may already have completed the combined future.
                    MarkerCoordinates.checkState("Future was done before all dependencies completed", allMustSucceed);
                    return;
                }
                try {
                    // Each dependency must be done when this runs; its result goes into its own
                    // slot, so value 2 fills values[2].
                    MarkerCoordinates.checkState("Tried to set value from future which is not done", future.isDone());
                    values.set(value, FutureUtils.getResult(future));
                } catch (CancellationException e) {
                    // Without allMustSucceed, a cancelled dependency leaves its slot untouched and
                    // the rest continue.
                    if (allMustSucceed) {
                        // false means a running computation is not interrupted.
                        listFuture.cancel(false);
                    }
                } catch (ExecutionException e) {
                    if (allMustSucceed) {
                        // The cause is unwrapped so the combined result fails with the
                        // dependency's own exception.
                        listFuture.completer.setException(e.getCause());
                    }
                } catch (RuntimeException e) {
                    if (allMustSucceed) {
                        listFuture.completer.setException(e);
                    }
                } catch (Error e) {
                    // An Error fails the combined result even when allMustSucceed is false.
                    listFuture.completer.setException(e);
                } finally {
                    // the last finished dependency completes the combined result
                    int left = remaining.decrementAndGet();
                    MarkerCoordinates.checkState("Less than 0 remaining futures", left >= 0);
                    // With 3 dependencies the count goes 2, 1, 0, and only the third to finish,
                    // whichever it is, completes the result.
                    if (left == 0) {
                        ArrayList finalValues = listFuture.values;
                        if (finalValues != null) {
                            // Completes with a copy, so later writes to values do not reach the
                            // delivered list.
                            listFuture.completer.set(new ArrayList(finalValues));
                        } else {
                            // If values was dropped before the count reached zero, the combined
                            // future must already be done.
                            MarkerCoordinates.checkState(null, listFuture.isDone());
                        }
                    }
                }
                return;
        }
    }
}
