/*
 * Collects LatLng points through addPoint and turns them in build into the smallest
 * latitude/longitude box that contains them all. build needs at least two points.
 */
package app.geo;

import androidx.fragment.app.W;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public final class BoundsBuilder {
    public final ArrayList points;

    /**
     * Both branches create an empty list, so kind has no other effect.
     */
    public BoundsBuilder(int kind) {
        switch (kind){
            case 1:
                this.points = new ArrayList();
                return;
            default:
                this.points = new ArrayList();
                return;
        }
    }

    public LatLngBounds build() {
        ArrayList arrayList = this.points;
        int size = arrayList.size();
        // Fewer than two points throws IllegalArgumentException, with the count in the message.
        if (size < 2) {
            throw new IllegalArgumentException(W.h(arrayList.size(), "Cannot create a LatLngBounds from ", " items"));
        }
        // The start values lie beyond any real coordinate, so the first point replaces all four.
        double south = 90.0;
        double west = Double.MAX_VALUE;
        double north = -90.0;
        double east = -Double.MAX_VALUE;
        for (LatLng latLng : (ArrayList<LatLng>) arrayList) {
            double latitude = latLng.getLatitude();
            double longitude = latLng.getLongitude();
            south = Math.min(south, latitude);
            west = Math.min(west, longitude);
            north = Math.max(north, latitude);
            east = Math.max(east, longitude);
        }
        // For example, (10, 20) and (-5, 40) give north 10, east 40, south -5 and west 20. The box
        // never wraps across the antimeridian, so longitudes 170 and -170 span 340 degrees.
        return new LatLngBounds(north, east, south, west);
    }

    /**
     * Points are kept in order, duplicates included. A null point makes build throw
     * NullPointerException.
     */
    public void addPoint(org.maplibre.android.geometry.LatLng latLng) {
        this.points.add(latLng);
    }
}
