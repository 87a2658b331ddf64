/*
 * Passes its binder, descriptor and code straight to BinderBase and adds no behaviour of its own.
 */
package app.parcel2;

import android.os.IBinder;

import app.binder.BinderBase;

public final class ServiceConnectionException extends BinderBase
{
    public ServiceConnectionException(IBinder binder, String descriptor, int code)
    {
        super(binder, descriptor, code);
    }
}
