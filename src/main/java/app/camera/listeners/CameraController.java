package app.camera.listeners;

/**
 * The controller that a LongClickView reports its presses to (set with setMyClickListener; the
 * camera screen's TaggedDelegate kind 17, whose target is the CameraXActivity).
 */
public interface CameraController {
}
