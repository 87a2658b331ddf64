// Stand-in for MapLibre's CameraPosition (part of the map SDK whose native renderer can't run on a JVM): target, zoom, tilt, bearing and padding, parcelable.
package org.maplibre.android.camera;

import android.os.Parcel;
import android.os.Parcelable;

import org.maplibre.android.geometry.LatLng;

/**
 * Unlike MapLibre's CameraPosition, this stub defines no equals or hashCode, so positions compare
 * by identity.
 */
public final class CameraPosition implements Parcelable {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;
    public final double[] padding;

    /**
     * A negative zoom, tilt or bearing, or a null target, means "keep the map's current value"
     * when the position is applied to a map.
     */
    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.padding = padding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.target != null ? 1 : 0);
        if (this.target != null) {
            out.writeDouble(this.target.getLatitude());
            out.writeDouble(this.target.getLongitude());
        }
        out.writeDouble(this.zoom);
        out.writeDouble(this.tilt);
        out.writeDouble(this.bearing);
        out.writeDoubleArray(this.padding);
    }

    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel in) {
            LatLng target = null;
            if (in.readInt() == 1) {
                double latitude = in.readDouble();
                target = new LatLng(latitude, in.readDouble());
            }
            double zoom = in.readDouble();
            double tilt = in.readDouble();
            double bearing = in.readDouble();
            return new CameraPosition(target, zoom, tilt, bearing, in.createDoubleArray());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    @Override
    public String toString() {
        return "Target: " + this.target + ", Zoom:" + this.zoom + ", Bearing:" + this.bearing + ", Tilt:" + this.tilt;
    }
}
