// Stand-in for MapLibre's MapView (the native renderer can't run on a JVM): makes the map on create, hands it to the ready callbacks, keeps the camera across saved state, turns taps into map clicks, draws nothing.
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.maps.renderer.MapRenderer;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "maplibre_cameraPosition";

    /** The map, from onCreate (e) on. */
    public MapLibreMap y;
    public MapRenderer C;
    public AttributionClickListener A;
    public final MapGestureDetector J;
    /** True between the start steps and the stop steps that the screens run on the view. */
    public boolean M;

    /** The attribution button's click listener, with the dialog manager it opens. */
    public static final class AttributionClickListener {
        /** The dialog manager (defaultDialogManager), under the short name the caller uses. */
        public final AttributionDialogManager v;

        AttributionClickListener(AttributionDialogManager dialogManager) {
            this.v = dialogManager;
        }
    }

    private final ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector tapDetector;
    private boolean ready;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.J = new MapGestureDetector(this);
        this.C = new MapRenderer();
        this.A = new AttributionClickListener(new AttributionDialogManager());
        this.tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return MapView.this.J.onTap(event.getX(), event.getY());
            }
        });
    }

    /**
     * onCreate: makes the map, puts back a camera saved by h, and readies the map on the main
     * looper, after which the waiting callbacks run.
     */
    public void e(Bundle savedInstanceState) {
        if (this.y != null) {
            return;
        }
        this.y = new MapLibreMap(this);
        if (savedInstanceState != null) {
            CameraPosition saved = savedInstanceState.getParcelable(STATE_CAMERA);
            if (saved != null) {
                this.y.restoreCamera(saved);
            }
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MapView.this.destroyed) {
                    return;
                }
                MapView.this.ready = true;
                ArrayList<OnMapReadyCallback> waiting = new ArrayList<>(MapView.this.pendingCallbacks);
                MapView.this.pendingCallbacks.clear();
                for (OnMapReadyCallback callback : waiting) {
                    callback.onMapReady(MapView.this.y);
                }
            }
        });
    }

    /** getMapAsync: the callback gets the map once it is ready, always later on the main looper. */
    public void a(final OnMapReadyCallback callback) {
        if (this.destroyed) {
            return;
        }
        if (!this.ready) {
            this.pendingCallbacks.add(callback);
            return;
        }
        // MapLibre's MapView calls back at once when the map exists; this stub always posts the
        // call.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MapView.this.destroyed) {
                    callback.onMapReady(MapView.this.y);
                }
            }
        });
    }

    /** onDestroy: drops waiting callbacks, stops camera animation and the renderer. */
    public void f() {
        this.destroyed = true;
        this.pendingCallbacks.clear();
        this.J.a();
        if (this.C != null) {
            this.C.onDestroy();
        }
    }

    /** onLowMemory: the stand-in holds no tile cache, so there is nothing to release. */
    public void g() {
    }

    /** onSaveInstanceState: keeps the camera, which e puts back. */
    public void h(Bundle outState) {
        if (this.y != null) {
            outState.putParcelable(STATE_CAMERA, this.y.getCameraPosition());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single taps are handled; MapLibre's MapView also pans, zooms, rotates and tilts on
        // gestures.
        return this.tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
