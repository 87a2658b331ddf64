/*
 * Carries a list of strings and a token as a Parcelable Result. The status depends only on the
 * token, and writeToParcel writes the list as field 1 and the token as field 2. The shared CREATOR
 * comes from ParcelCreator with case 5.
 */
package app.parcel2;

import app.result.Result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import app.parcel.ParcelCreator;

import app.exif.JsonUtils;

/**
 * 字符串列表
 *
 */
public final class StringListResult extends app.base.BaseResult implements Result
{
    public static final Parcelable.Creator<StringListResult> CREATOR = new ParcelCreator(5);
    public final ArrayList strings;
    public final String token;

    public StringListResult(ArrayList strings, String token)
    {
        this.strings = strings;
        this.token = token;
    }

    @Override
    public final Status getStatus()
    {
        // The list plays no part here, so an empty or null list still gives Status.y whenever a
        // token is present.
        if (token != null)
        {
            return Status.y;
        }
        return Status.C;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        int n = JsonUtils.beginObject(out, 20293);
        ArrayList strings = this.strings;
        // A null list writes no field 1 at all, so a reader finds the field missing rather than an
        // empty list.
        if (strings != null)
        {
            // Field 1 is opened with its own frame, because writeStringList writes a variable
            // number of bytes; the value returned here closes that frame.
            int a = JsonUtils.beginObject(out, 1);
            out.writeStringList(strings);
            JsonUtils.finishObject(out, a);
        }
        JsonUtils.writeString(out, 2, token);
        JsonUtils.finishObject(out, n);
    }
}
