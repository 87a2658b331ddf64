package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.trail.TrailPoint;

/**
 * Creator of the app's own parcelled type: kind 8 builds a TrailPoint. (The library creators this
 * class once merged are kept, out of the build, in ParcelCreatorLibraryKinds.java.)
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            default:
                // kind 8: a trail point, read in the order TrailPoint.writeToParcel writes it
                TrailPoint point = new TrailPoint();
                point.latitude = parcel.readDouble();
                point.longitude = parcel.readDouble();
                point.altitude = parcel.readDouble();
                point.timestamp = parcel.readLong();
                point.speed = parcel.readFloat();
                point.accuracy = parcel.readFloat();
                point.heading = parcel.readFloat();
                point.id = parcel.readString();
                point.title = parcel.readString();
                point.cover = parcel.readString();
                point.author = parcel.readString();
                point.remark = parcel.readString();
                return point;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            default:
                return new TrailPoint[size];
        }
    }
}
