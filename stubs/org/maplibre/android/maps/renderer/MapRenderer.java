// Stand-in for MapLibre's MapRenderer (its native GL renderer can't run on a JVM): follows the lifecycle calls, renders nothing.
package org.maplibre.android.maps.renderer;

/**
 * The real MapRenderer is abstract; this one can be built directly.
 */
public class MapRenderer {
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    public MapRenderer() {
    }

    public void onStart() {
        this.started = true;
    }

    public void onStop() {
        this.started = false;
    }

    public void onPause() {
        this.resumed = false;
    }

    public void onResume() {
        if (!this.destroyed) {
            this.resumed = true;
        }
    }

    public void onDestroy() {
        this.destroyed = true;
        this.started = false;
        this.resumed = false;
    }

    /** True while started and resumed and not destroyed, when the real renderer would draw frames. */
    public boolean isRendering() {
        return this.started && this.resumed && !this.destroyed;
    }
}
