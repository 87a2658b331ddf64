/*
 * Handles the Boolean from a permission request: only a grant posts a bus message, and starting
 * the sensor is left to its subscriber.
 */
package result;

import androidx.activity.result.ActivityResultCallback;

import org.greenrobot.eventbus.EventBus;

import event.BusMessage;

/**
 * Permission results of HomeFragment's launchers (kind 9: a granted permission lets the step
 * counter start, so MSG_initStepSensor is posted; a refusal changes nothing).
 */
public final class ResultHandler implements ActivityResultCallback<Boolean> {
    public final int kind;

    public ResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // Boolean.TRUE.equals treats a null result as a refusal.
        if (Boolean.TRUE.equals(granted)) {
            EventBus.getDefault().post(new BusMessage("MSG_initStepSensor", null));
        }
    }
}
