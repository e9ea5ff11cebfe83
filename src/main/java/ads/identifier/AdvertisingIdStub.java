/*
 * Converts a binder into an AdvertisingIdService for callers.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends IdentifierBinderBase implements AdvertisingIdService {

    public static AdvertisingIdService asAdvertisingIdService(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        // A local object that implements the interface is returned directly. A remote binder gets
        // an IdentifierProxy.
        IInterface inter = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (inter instanceof AdvertisingIdService) {
            return (AdvertisingIdService) inter;
        }
        return new IdentifierProxy(binder);
    }
}
