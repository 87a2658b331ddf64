/*
 * Parcelable GPS sample: position, time, speed, accuracy and heading, plus optional text fields.
 * clone copies every field, sharing the String references, which cannot change. writeToParcel
 * writes the fields in a fixed order: three doubles, one long, three floats, then five strings.
 * The ParcelCreator(8) held in CREATOR must read them back in exactly that order, or values shift
 * into the wrong fields.
 */
package app.trail;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

public final class TrailPoint implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelCreator(8);

    public double latitude;
    public double longitude;
    public double altitude;
    public long timestamp;
    public float speed;
    public float accuracy;
    public float heading;
    public String id;
    public String title;
    public String cover;
    public String author;
    public String remark;

    @Override
    public final TrailPoint clone() {
        final TrailPoint point = new TrailPoint();
        point.latitude = latitude;
        point.longitude = longitude;
        point.altitude = altitude;
        point.timestamp = timestamp;
        point.speed = speed;
        point.accuracy = accuracy;
        point.heading = heading;
        point.id = id;
        point.title = title;
        point.cover = cover;
        point.author = author;
        point.remark = remark;
        return point;
    }

    @Override
    public final int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0x00;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
        parcel.writeLong(timestamp);
        parcel.writeFloat(speed);
        parcel.writeFloat(accuracy);
        parcel.writeFloat(heading);
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(cover);
        parcel.writeString(author);
        parcel.writeString(remark);
    }
}
