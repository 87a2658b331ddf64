// Stand-in for MapLibre's CameraChangeDispatcher (the map SDK's native renderer can't run on a JVM): the listeners told when the camera comes to rest.
package org.maplibre.android.maps;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraChangeDispatcher {
    /** Camera-idle listeners, told after every camera move or animation ends. */
    public final CopyOnWriteArrayList<MapLibreMap.OnCameraIdleListener> g = new CopyOnWriteArrayList<>();

    CameraChangeDispatcher() {
    }

    void onCameraIdle() {
        for (MapLibreMap.OnCameraIdleListener listener : this.g) {
            listener.onCameraIdle();
        }
    }
}
