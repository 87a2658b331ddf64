// Stand-in for MapLibre's MapLibreMap (its native renderer can't run on a JVM): keeps the camera, style, ui settings and listeners, moves and fits the camera by a Web Mercator projection, draws nothing.
package org.maplibre.android.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public class MapLibreMap {
    /** Zoom levels the camera is held between, as in the real map. */
    static final double MIN_ZOOM = 0.0d;
    static final double MAX_ZOOM = 25.5d;
    static final double MAX_TILT = 60.0d;
    /** Duration of an animated camera change, the real map's default. */
    static final long ANIMATION_DURATION_MS = 300L;

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Holds the map view for the code that reaches it through the map. */
    public static final class GesturesManagerInteraction {
        public final View a;

        GesturesManagerInteraction(View mapView) {
            this.a = mapView;
        }
    }

    public final UiSettings b;
    public final CameraChangeDispatcher e;
    public final GesturesManagerInteraction f;
    /** True between the map view's start and stop. */
    public boolean m;

    private final MapView mapView;
    private final Projection projection;
    private final Style style = new Style();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0d, 0.0d), 0.0d, 0.0d, 0.0d, null);
    private ValueAnimator animator;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
        this.b = new UiSettings();
        this.e = new CameraChangeDispatcher();
        this.f = new GesturesManagerInteraction(mapView);
        this.projection = new Projection(this, mapView);
    }

    /** The style; the stand-in's map has its (empty) style from the start. */
    public Style c() {
        return this.style;
    }

    /** Moves the camera at once, then reports the camera idle. */
    public void d(CameraUpdate update) {
        cancelTransitions();
        this.camera = resolve(update.getCameraPosition(this));
        this.e.onCameraIdle();
    }

    /**
     * Animates the camera to the update's position over 300 ms on the calling looper thread, then
     * reports the camera idle. Without a looper the camera moves at once.
     */
    public void a(CameraUpdate update) {
        cancelTransitions();
        final CameraPosition from = this.camera;
        final CameraPosition to = resolve(update.getCameraPosition(this));
        if (Looper.myLooper() == null) {
            this.camera = to;
            this.e.onCameraIdle();
            return;
        }
        final double fromX = Projection.mercatorX(from.target.getLongitude());
        final double fromY = Projection.mercatorY(from.target.getLatitude());
        double toXRaw = Projection.mercatorX(to.target.getLongitude());
        // Goes the short way round across the antimeridian.
        if (toXRaw - fromX > 0.5d) {
            toXRaw -= 1.0d;
        } else if (fromX - toXRaw > 0.5d) {
            toXRaw += 1.0d;
        }
        final double toX = toXRaw;
        final double toY = Projection.mercatorY(to.target.getLatitude());
        final double bearingDelta = ((to.bearing - from.bearing) % 360.0d + 540.0d) % 360.0d - 180.0d;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(ANIMATION_DURATION_MS);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double t = animation.getAnimatedFraction();
                LatLng target = new LatLng(Projection.latitudeOf(fromY + (toY - fromY) * t), Projection.longitudeOf(fromX + (toX - fromX) * t));
                MapLibreMap.this.camera = clamp(target, from.zoom + (to.zoom - from.zoom) * t, from.tilt + (to.tilt - from.tilt) * t, from.bearing + bearingDelta * t, to.padding);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (MapLibreMap.this.animator == animation) {
                    MapLibreMap.this.animator = null;
                }
                if (!this.cancelled) {
                    MapLibreMap.this.camera = to;
                }
                MapLibreMap.this.e.onCameraIdle();
            }
        });
        this.animator = valueAnimator;
        valueAnimator.start();
    }

    /**
     * Takes a snapshot: the stand-in renders nothing, so the bitmap is blank, of the map view's
     * size. The callback runs later on the main thread, as with the real map.
     */
    public void i(final SnapshotReadyCallback callback) {
        final Bitmap snapshot = Bitmap.createBitmap(Math.max(1, this.mapView.getWidth()), Math.max(1, this.mapView.getHeight()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(snapshot);
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return this.camera;
    }

    public Projection getProjection() {
        return this.projection;
    }

    /**
     * The camera that shows the whole box inside the view less the padding (left, top, right,
     * bottom). Bearing and tilt stay as they are. Before the view has a size the zoom stays too.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        if (east < west) {
            east += 1.0d;
        }
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2.0d), Projection.longitudeOf((west + east) / 2.0d));
        double width = this.mapView.getWidth() - padding[0] - padding[2];
        double height = this.mapView.getHeight() - padding[1] - padding[3];
        double zoom = this.camera.zoom;
        if (width > 0.0d && height > 0.0d) {
            double worldAtZoomZero = this.projection.worldSize(0.0d);
            double spanX = (east - west) * worldAtZoomZero;
            double spanY = (south - north) * worldAtZoomZero;
            double scale = Math.min(spanX > 0.0d ? width / spanX : Double.MAX_VALUE, spanY > 0.0d ? height / spanY : Double.MAX_VALUE);
            zoom = scale == Double.MAX_VALUE ? MAX_ZOOM : Math.log(scale) / Math.log(2.0d);
        }
        return clamp(center, zoom, this.camera.tilt, this.camera.bearing, null);
    }

    /** Stops a running camera animation where it is. */
    void cancelTransitions() {
        // Package-private in this stub; MapLibre's MapLibreMap exposes cancelTransitions publicly.
        ValueAnimator running = this.animator;
        if (running != null) {
            this.animator = null;
            running.cancel();
        }
    }

    /** Puts back a camera saved with the map view's state. */
    void restoreCamera(CameraPosition saved) {
        this.camera = resolve(saved);
    }

    /** A null target or a value of -1 keeps the current one; the rest is held within the map's limits. */
    private CameraPosition resolve(CameraPosition requested) {
        CameraPosition current = this.camera;
        LatLng target = requested.target != null ? requested.target : current.target;
        double zoom = requested.zoom == -1.0d ? current.zoom : requested.zoom;
        double tilt = requested.tilt == -1.0d ? current.tilt : requested.tilt;
        double bearing = requested.bearing == -1.0d ? current.bearing : requested.bearing;
        double[] padding = requested.padding != null ? requested.padding : current.padding;
        return clamp(target, zoom, tilt, bearing, padding);
    }

    private static CameraPosition clamp(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
        double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.getLatitude()));
        double longitude = ((target.getLongitude() + 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
        double boundedZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        double boundedTilt = Math.max(0.0d, Math.min(MAX_TILT, tilt));
        double boundedBearing = (bearing % 360.0d + 360.0d) % 360.0d;
        return new CameraPosition(new LatLng(latitude, longitude), boundedZoom, boundedTilt, boundedBearing, padding);
    }
}
