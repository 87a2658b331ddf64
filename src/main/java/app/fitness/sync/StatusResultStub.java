/*
 * Receives a Status through a binder callback and completes the task held by the ResultHolder.
 * Success gives a null result, and any other status sets a StatusResult exception.
 */
package app.fitness.sync;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.W;

import app.api.StatusFailureResult;
import app.api.StatusResult;
import app.binder.ParcelStub;
import app.fitness.internal.ParcelConstants;
import app.fitness.internal.StatusCallback;
import app.tasks.ResultHolder;

import com.google.android.gms.common.api.Status;

public final class StatusResultStub extends ParcelStub implements StatusCallback {
    public static final int FLAGS = 0;

    public final ResultHolder callback;

    public StatusResultStub(ResultHolder holder) {
        super("com.google.android.gms.fitness.internal.IStatusCallback", 2);
        this.callback = holder;
    }

    @Override
    public final boolean handleTransaction(Parcel in, int code) {
        // Codes other than 1 return false and leave the parcel unread.
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Status> creator = Status.CREATOR;
        int token = ParcelConstants.token;
        // The leading int works as a presence flag: 0 gives null, and any other value reads a
        // Status through its CREATOR.
        Status status = (Status) (in.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(in));
        int unread = in.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException(W.g(unread, "Parcel data not fully consumed, unread size: "));
        }
        // A u value of zero or less counts as success. For example, 0 completes the task with
        // null, while 7 fails it.
        boolean success = status.u <= 0;
        StatusResult result;
        if (success) {
            this.callback.setResult(null);
        } else {
            // A non-null w selects StatusFailureResult, and both result kinds carry the same
            // Status.
            if (status.w != null) {
                result = new StatusFailureResult(status);
            } else {
                result = new StatusResult(status);
            }
            this.callback.task.setException(result);
        }
        return true;
    }
}
