/*
 * Implements the ads service with no working backend. Setters and configuration calls do nothing,
 * and getters return an empty Bundle, an empty string, false or null. Both ad-request methods, b3
 * and s4, only log a warning about missing or outdated Google Play services and post a
 * FailureNotifier for the listener.
 */
package ads.client;

import android.os.Bundle;

import com.google.android.gms.internal.ads.fd0;
import com.google.android.gms.internal.ads.hd0;
import com.google.android.gms.internal.ads.jh0;
import com.google.android.gms.internal.ads.ld0;
import com.google.android.gms.internal.ads.pd0;
import com.google.android.gms.internal.ads.qd0;
import com.google.android.gms.internal.ads.qh0;
import com.google.android.gms.internal.ads.wd0;

import wrapper.WrappedObject;

public final class LightweightAdsService extends hd0
{
    /**
     * Logs the warning through qh0.d, then posts a FailureNotifier through jh0.b instead of
     * calling the listener directly inside the request call.
     */
    private static void showOutdatedWarning(pd0 listener)
    {
        qh0.d("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        jh0.b.post(new FailureNotifier(listener));
    }

    @Override
    public final void G0(WrappedObject appId) {}

    @Override
    public final void J3(qd0 listener) {}

    @Override
    public final void O1(ld0 appList) {}

    @Override
    public final void W1(ClientInfo info) {}

    @Override
    public final void Y2(wd0 duration) {}

    @Override
    public final void Z0(ClientData unityData) {}

    /**
     * Returns a new empty Bundle on each call rather than null.
     */
    @Override
    public final Bundle b() {

        return new Bundle();
    }

    @Override
    public final void b3(AdRequestParcel adRequest, pd0 listener)
    {
        showOutdatedWarning(listener);
    }

    /**
     * Callers get an empty string, not null.
     */
    @Override
    public final String c() {

        return "";
    }

    @Override
    public final ResponseInfoInterface d() {

        // Always null, so callers must handle a missing response info.
        return null;
    }

    @Override
    public final void d3(WrappedObject appId, boolean disableAds) {}

    @Override
    public final fd0 i() {

        // Always null, like d().
        return null;
    }

    @Override
    public final void o1(boolean mute) {}

    /**
     * Always reports false.
     */
    @Override
    public final boolean p() {

        return false;
    }

    @Override
    public final void s4(AdRequestParcel request, pd0 listener)
    {
        showOutdatedWarning(listener);
    }

}
