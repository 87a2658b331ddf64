// Lines moved out of SearchTask unchanged: its default kind forwarded a camera2 capture-sequence
// completion (a copy of CameraX's capture callback internals). No app code creates that kind; the
// file stays out of the build.
import android.hardware.camera2.CameraCaptureSession;
import camera.CaptureCallbackHolder;
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) this.target).callback).onCaptureSequenceCompleted((CameraCaptureSession) city, index, timestamp);
