// Stand-in for MapLibre's UiSettings (the map SDK's native renderer can't run on a JVM): keeps the rotate and tilt gesture switches.
package org.maplibre.android.maps;

public final class UiSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    /** Turns the rotate gesture on or off. */
    public void d(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }

    /** Turns the tilt gesture on or off. */
    public void f(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return this.rotateGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return this.tiltGesturesEnabled;
    }
}
