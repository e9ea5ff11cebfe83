/*
 * Binder interface for reading the advertising ID and its limit-ad-tracking flag and for setting
 * an opt-out flag. Each call may throw RemoteException.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    public boolean setOptOut(boolean optOut) throws RemoteException;

    public String getId() throws RemoteException;

    public boolean isLimitAdTrackingEnabled() throws RemoteException;
}
