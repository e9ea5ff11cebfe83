// Stand-in for the older Google Mobile Ads SDK's interstitial (the agenda screens use it): it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** There is no ad network here: the request is taken and no ad comes. */
    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
