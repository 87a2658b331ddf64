package app.concurrent;

import kotlin.jvm.internal.Intrinsics;
import org.maplibre.android.camera.CameraUpdateFactory.CameraPositionUpdate;

import org.maplibre.android.camera.CameraPosition;

public abstract class CommonUtils {

    /**
     * Double-checked lazy init. The volatile field makes the published instance visible to other
     * threads; mode 0 runs commands inline.
     */
    public static DirectExecutor getDirectExecutor() {
        if (DirectExecutor.sharedInstance != null) {
            return DirectExecutor.sharedInstance;
        }
        synchronized (DirectExecutor.class) {
            if (DirectExecutor.sharedInstance == null) {
                DirectExecutor.sharedInstance = new DirectExecutor(0);
            }
        }
        return DirectExecutor.sharedInstance;
    }

    public static final CameraPositionUpdate toCameraPosition(CameraPosition position) {
        Intrinsics.checkNotNullParameter(position, "cameraPosition");
        return new CameraPositionUpdate(position.target, position.bearing, position.tilt, position.zoom, position.padding);
    }

}
