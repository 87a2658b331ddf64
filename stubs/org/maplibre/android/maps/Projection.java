// Stand-in for MapLibre's Projection (the map SDK's native renderer can't run on a JVM): converts between LatLng and view pixels by Web Mercator at the current camera.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.view.View;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public final class Projection {
    static final double MAX_LATITUDE = 85.05112878d;
    /** Tile size in density-independent pixels, as the real map uses. */
    private static final double TILE_SIZE = 512.0d;

    private final MapLibreMap map;
    private final View view;

    Projection(MapLibreMap map, View view) {
        this.map = map;
        this.view = view;
    }

    /** Where the point is on the map view, in pixels from its top left corner (tilt is not applied). */
    public PointF toScreenLocation(LatLng point) {
        CameraPosition camera = this.map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double dx = mercatorX(point.getLongitude()) - mercatorX(camera.target.getLongitude());
        if (dx > 0.5d) {
            dx -= 1.0d;
        } else if (dx < -0.5d) {
            dx += 1.0d;
        }
        dx *= world;
        double dy = (mercatorY(point.getLatitude()) - mercatorY(camera.target.getLatitude())) * world;
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (this.view.getWidth() / 2.0d + rx), (float) (this.view.getHeight() / 2.0d + ry));
    }

    /** The point of the map under these view pixels, the inverse of toScreenLocation. */
    public LatLng fromScreenLocation(PointF point) {
        // Tilt is ignored here too, while MapLibre's Projection unprojects through the tilted
        // camera.
        CameraPosition camera = this.map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double rx = point.x - this.view.getWidth() / 2.0d;
        double ry = point.y - this.view.getHeight() / 2.0d;
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        double x = mercatorX(camera.target.getLongitude()) + dx / world;
        double y = mercatorY(camera.target.getLatitude()) + dy / world;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    /** Width of the whole world in view pixels at this zoom. */
    double worldSize(double zoom) {
        return TILE_SIZE * this.view.getResources().getDisplayMetrics().density * Math.pow(2.0d, zoom);
    }

    /** Longitude to 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0d) / 360.0d;
    }

    /** Latitude to 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double bounded = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(bounded));
        return 0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI);
    }

    static double longitudeOf(double x) {
        double longitude = x * 360.0d - 180.0d;
        return ((longitude + 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0d - 2.0d * y))));
    }
}
