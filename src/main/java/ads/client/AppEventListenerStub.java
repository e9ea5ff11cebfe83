/*
 * Receives app-event binder transactions and dispatches them to the abstract onAppEvent. The
 * static asAppEventListener turns a binder into an AppEventListener for callers, whether the
 * binder is local or remote.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ll;
import com.google.android.gms.internal.ads.ml;

public abstract class AppEventListenerStub extends ll implements AppEventListener
{
    public AppEventListenerStub()
    {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    /**
     * When the binder lives in this process and implements the interface, the local object itself
     * is returned. Otherwise the binder is wrapped in a proxy that sends calls across it.
     */
    public static AppEventListener asAppEventListener(IBinder binder)
    {
        IInterface inter = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        if (inter instanceof AppEventListener)
        {
            return (AppEventListener)inter;
        }
        else
        {
            return new AppEventListenerProxy(binder);
        }
    }

    @Override
    protected final boolean K5(int code, Parcel data, Parcel reply, int flags)
    {
        // Only transaction code 1 is handled, and it carries two strings read in this order (name,
        // then info). Every other code returns false.
        if (code == 1)
        {
            String name = data.readString();
            String info = data.readString();
            ml.c(data);
            onAppEvent(name, info);
            reply.writeNoException();
            return true;
        }
        else
        {
            return false;
        }
    }

}
