/*
 * A multipurpose object whose behaviour depends on which constructor ran: each sets kind and
 * stores a different object in target, and each method casts target to the type it expects. Kind 1
 * picks a text direction with a DirectionHeuristic. Kind 2 runs or posts Dispatchable tasks
 * through a main-looper Handler. Kind 4 finishes the sign-in activity when the lifecycle callback
 * fires. Calling a method meant for another kind throws ClassCastException.
 */
package app.compat;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.B_2;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import camera.CameraConfig;
import engine.Dispatchable;
import handlers.MessageCallback;
import requests.ActivityCallback;
import requests.RequestQueue;
import signin.SignInHolder;
import text.DirectionHeuristic;
import text.TextDirections;

public final class CallbackHandler implements B_2 {
    /**
     * Only toString reads kind, and only the value 4 changes its result.
     */
    public int kind;
    public final Object target;
    /**
     * What active means depends on kind: the fallback answer for isRtl, the stored flag for kind
     * 0, the busy flag for dispatch, and a marker set once o() has run.
     */
    public boolean active;

    public CallbackHandler(DirectionHeuristic heuristic, boolean defaultRtl) {
        this.kind = 1;
        this.kind = 1;
        this.target = heuristic;
        this.active = defaultRtl;
    }

    public CallbackHandler(BottomSheetBehavior bottomSheetBehavior, boolean flag) {
        this.kind = 0;
        this.target = bottomSheetBehavior;
        this.active = flag;
    }

    public CallbackHandler(RequestQueue queue, SignInHolder holder) {
        this.kind = 4;
        this.active = false;
        this.target = holder;
    }

    /**
     * active keeps its default of false, so the first dispatch runs inline. Posted tasks go to
     * MessageCallback(1) on the main thread.
     */
    public CallbackHandler() {
        this.kind = 2;
        this.target = new Handler(Looper.getMainLooper(), new MessageCallback(1));
    }

    public CallbackHandler(CameraConfig source) {
        this.kind = 3;
        this.active = false;
        this.target = new ActivityCallback(21);
    }

    public boolean isEnabled() {
        return this.active;
    }

    // Scans the first count characters for the first strong direction; falls back to isEnabled()
    public boolean isRtl(int count, CharSequence charSequence) {
        // Precondition: the text is non-null and count lies between 0 and its length. Anything
        // else throws IllegalArgumentException.
        if (charSequence == null || count < 0 || charSequence.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        DirectionHeuristic heuristic = (DirectionHeuristic) this.target;
        // A null heuristic skips the scan and answers with the stored default.
        if (heuristic == null) {
            return isEnabled();
        }
        // The result codes are 0 for RTL found, 1 for LTR found and 2 for still undecided. The
        // loop stops at the first strong character.
        int result = 2;
        for (int index = 0; index < count && result == 2; index++) {
            // Codes 0, 14 and 15 are the LTR classes (L, LRE, LRO), and 1, 2, 16 and 17 are the
            // RTL classes (R, AL, RLE, RLO). For example, "abc" stops at 'a' with result 1. Digits
            // and spaces leave the result at 2.
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            CallbackHandler defaultHeuristic = TextDirections.DEFAULT;
            switch (directionality){
                case 0:
                case 14:
                case 15:
                    result = 1;
                    break;
                case 1:
                case 2:
                case 16:
                case 17:
                    result = 0;
                    break;
                default:
                    result = 2;
                    break;
            }
        }
        // 0 gives true and 1 gives false. 2 means no strong character was found within count,
        // including when count is 0, and falls back to isEnabled().
        return result != 0 ? result != 1 ? isEnabled() : false : true;
    }

    /**
     * When a task is already running inline (active) or immediate is true, the task is posted as
     * message 1 to the Handler. Otherwise it runs on the calling thread with active set, so a
     * dispatch made from inside it is queued rather than nested. The lock is held during inline
     * execution.
     */
    public synchronized void dispatch(Dispatchable task, boolean immediate) {
        if (this.active || immediate) {
            ((Handler) this.target).obtainMessage(1, task).sendToTarget();
        } else {
            this.active = true;
            task.execute();
            this.active = false;
        }
    }

    @Override // androidx.lifecycle.B_2
    public void o(Object result) {
        // getClass() acts as a null check, throwing NullPointerException before the holder is
        // used.
        SignInHolder holder = (SignInHolder) this.target;
        holder.getClass();
        SignInHubActivity signInHubActivity = (SignInHubActivity) holder.activity;
        // Passes the activity's T and U to setResult, then finishes it. active then records that
        // this callback ran.
        signInHubActivity.setResult(signInHubActivity.T, signInHubActivity.U);
        signInHubActivity.finish();
        this.active = true;
    }

    @Override
    public String toString() {
        switch (this.kind){
            case 4:
                return ((SignInHolder) this.target).toString();
            default:
                return super.toString();
        }
    }
}
