/*
 * Receives a DataReadResult through a binder callback. It checks that the parcel was fully read,
 * wraps the result in a DataReadHolder and passes it to the ResultHolder given at construction.
 */
package app.fitness.sync;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.W;

import app.binder.ParcelStub;
import app.fitness.data.DataReadHolder;
import com.google.android.gms.fitness.result.DataReadResult;
import app.fitness.internal.DataReadCallback;
import app.fitness.internal.ParcelConstants;
import app.tasks.ResultHolder;

public final class DataReadStub extends ParcelStub implements DataReadCallback {
    public static final int FLAGS = 0;
    public final ResultHolder callback;

    public DataReadStub(ResultHolder listener) {
        super("com.google.android.gms.fitness.internal.IDataReadCallback", 2);
        this.callback = listener;
    }

    @Override
    public final boolean handleTransaction(Parcel in, int code) {
        // Only transaction code 1 is handled. Any other code returns false without reading the
        // parcel.
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<DataReadResult> creator = DataReadResult.CREATOR;
        int token = ParcelConstants.token;
        // A leading int of 0 means no result was sent and gives null. Any other value means a
        // DataReadResult follows, and its CREATOR reads it.
        DataReadResult payload = (DataReadResult) (in.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(in));
        int unread = in.dataAvail();
        // Leftover bytes raise BadParcelableException before the callback is touched, so a
        // malformed parcel never completes the holder.
        if (unread > 0) {
            throw new BadParcelableException(W.g(unread, "Parcel data not fully consumed, unread size: "));
        }
        DataReadHolder holder = new DataReadHolder();
        holder.result = payload;
        // The holder is passed on even when its result is null.
        this.callback.trySetResult(holder);
        return true;
    }
}
