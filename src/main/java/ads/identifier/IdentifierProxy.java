/*
 * Sends each AdvertisingIdService call as a binder transaction: getId uses code 1, setOptOut code
 * 2 and isLimitAdTrackingEnabled code 6. Each method builds a request with newRequestParcel, calls
 * transactAndRead, reads one value from the reply and then recycles the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdentifierProxy extends BaseIdentifierProxy implements AdvertisingIdService {

    IdentifierProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setOptOut(boolean optOut) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The opt-out flag is the only payload after the interface token.
        ParcelCodec.writeBoolean(parcel, optOut);
        Parcel p = transactAndRead(2, parcel);
        boolean res = ParcelCodec.readBoolean(p);
        // The reply is recycled only after the value is read, because transactAndRead hands
        // ownership of it to this method.
        p.recycle();
        return res;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel p = transactAndRead(1, parcel);
        String ident = p.readString();
        p.recycle();
        return ident;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel p = transactAndRead(6, parcel);
        boolean res = ParcelCodec.readBoolean(p);
        p.recycle();
        return res;
    }
}
