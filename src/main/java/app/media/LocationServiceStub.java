/*
 * A minimal binder for the "com.garrora.step.ILocationServiceAIDL" interface. It answers
 * descriptor queries and accepts call 1 without returning data.
 */
package app.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class LocationServiceStub extends Binder implements IInterface {

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // User call codes must carry the interface token, otherwise enforceInterface throws.
        // INTERFACE_TRANSACTION lies outside this range and skips the check.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.garrora.step.ILocationServiceAIDL");
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.garrora.step.ILocationServiceAIDL");
            return true;
        } else if (code == 1) {
            // Call 1 replies with only a success marker and no payload.
            reply.writeNoException();
            return true;
        }
        // Codes not handled above fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
