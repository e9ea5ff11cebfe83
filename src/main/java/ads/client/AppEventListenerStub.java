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
    protected final boolean K5(int i, Parcel parcel1, Parcel parcel2, int j)
    {
        if (i == 1)
        {
            String string = parcel1.readString();
            String string2 = parcel1.readString();
            ml.c(parcel1);
            onAppEvent(string, string2);
            parcel2.writeNoException();
            return true;
        }
        else
        {
            return false;
        }
    }

}
