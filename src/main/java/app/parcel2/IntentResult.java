/*
 * Wraps an activity-style result (a version, a result code and an Intent) as a Parcelable Result.
 * getStatus derives the status from the result code, and writeToParcel frames the three values as
 * fields 1 to 3. The shared CREATOR comes from ResultCreator with case 5.
 */
package app.parcel2;

import app.result.Result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.parcel.ResultCreator;

import app.exif.JsonUtils;

/**
 * 传递Intent的包装类
 *
 */
public final class IntentResult extends app.base.BaseResult implements Result
{
    public static final Parcelable.Creator<IntentResult> CREATOR = new ResultCreator(5);
    public final int version;

    public final int resultCode;

    public final Intent data;

    public IntentResult(int version, int resultCode, Intent data)
    {
        this.version = version;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus()
    {
        // Only a result code of 0 gives Status.y; every other code, negative ones included, gives
        // Status.C.
        if (this.resultCode == 0)
        {
            return Status.y;
        }
        return Status.C;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // Both ints get their own 4-byte header before writeInt, while the Intent goes through
        // writeParcelable as field 3.
        int n = JsonUtils.beginObject(out, 20293);
        JsonUtils.writeHeader(out, 1, 4);
        out.writeInt(this.version);
        JsonUtils.writeHeader(out, 2, 4);
        out.writeInt(this.resultCode);
        JsonUtils.writeParcelable(out, 3, this.data, flags);
        JsonUtils.finishObject(out, n);
    }
}
