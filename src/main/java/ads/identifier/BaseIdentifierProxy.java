/*
 * Client-side helper for advertising-ID binder calls. newRequestParcel starts a request that
 * carries the interface token, and transactAndRead sends the request and returns the reply, which
 * the caller must read and recycle.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseIdentifierProxy implements IInterface
{
    private final IBinder binder;
    private final String descriptor;

    protected BaseIdentifierProxy(IBinder binder, String descriptor)
    {
        this.binder = binder;
        // The interface token is fixed, whatever descriptor is passed in.
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder()
    {
        return this.binder;
    }

    protected final Parcel newRequestParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The request parcel is recycled in every case. The reply is recycled here only when a
     * RuntimeException escapes; otherwise the caller owns it.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            this.binder.transact(code, parcel, reply, 0);
            // Rethrows any exception that the remote side wrote into the reply.
            reply.readException();
            return reply;
        }
        catch (RuntimeException e)
        {
            reply.recycle();
            throw e;
        }
        finally
        {
            parcel.recycle();
        }
    }
}
