/*
 * Binder interface with a single callback that delivers a ResponseInfoParcel.
 */
package ads.client;

import android.os.IInterface;

public interface ResponseCallback extends IInterface
{
    void onResponseInfo(ResponseInfoParcel responseInfoParcel);
}
