/*
 * Turns a tap on the camera preview into a focus-and-meter request at the touched point once the
 * gesture ends; kind is not read.
 */
package app.widget;

import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;

import com.garrora.step.camera.CameraXActivity;

/**
 * Touches; kind decides the owner. Kind 1: a tap on CameraXActivity's preview focuses and meters
 * at that point.
 */
public final class TouchActionListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public TouchActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Non-UP events return true, so the gesture stays with this listener until its UP arrives,
        // and focusing happens once, on release.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        CameraXActivity activity = (CameraXActivity) this.owner;
        if (activity.camera == null) {
            // Before a camera is bound there is nothing to focus, and false leaves the touch to
            // the view.
            return false;
        }
        // Touch coordinates are in view pixels; the preview's factory maps them to a metering
        // point.
        MeteringPoint point = activity.previewView.getMeteringPointFactory().createPoint(event.getX(), event.getY());
        activity.camera.getCameraControl().startFocusAndMetering(new FocusMeteringAction.Builder(point).build());
        // The touch was consumed, so performClick keeps click handling and accessibility events
        // working.
        view.performClick();
        return true;
    }
}
