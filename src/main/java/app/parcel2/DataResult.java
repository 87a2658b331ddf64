/*
 * Holds a version number and two data objects in final fields, and writes them to a Parcel as one
 * framed object with fields 1, 2 and 3. The shared CREATOR comes from ResultCreator with case 6.
 */
package app.parcel2;

import app.data.PrimaryData;
import app.data2.SecondaryData;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ResultCreator;

import app.exif.JsonUtils;

public final class DataResult extends app.base.BaseResult
{
    public static final Parcelable.Creator<DataResult> CREATOR = new ResultCreator(6);
    public final int version;
    public final PrimaryData first;

    public final SecondaryData second;

    public DataResult(int version, PrimaryData first, SecondaryData second)
    {
        this.version = version;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // The value returned by beginObject must be handed to finishObject at the end, which
        // closes the object around the fields written in between.
        int n = JsonUtils.beginObject(out, 20293);
        // Field 1's header declares a size of 4, which the following writeInt fills, so the int
        // takes the header's place as its tag.
        JsonUtils.writeHeader(out, 1, 4);
        out.writeInt(this.version);
        JsonUtils.writeParcelable(out, 2, this.first, flags);
        JsonUtils.writeParcelable(out, 3, this.second, flags);
        JsonUtils.finishObject(out, n);
    }
}
