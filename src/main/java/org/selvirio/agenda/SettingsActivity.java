package org.selvirio.agenda;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.a.f;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.garriren.calendar.R;

/**
 * Activity built on the support library base class; the short names a, g and b are its methods as
 * they stand.
 */
public class SettingsActivity extends f{
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);

        // Mode 0 opens the preferences file as private to this app.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // Ads stay on unless the "isAdsDisabled" flag has been stored as true.
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);
        AdView mAdView = (AdView) findViewById(R.id.ads);

        // A hidden ad view never has a request loaded into it.
        if (isAdsDisabled)
            mAdView.setVisibility(View.GONE);
        else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            mAdView.loadAd(adRequest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        g().b(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves the same as the Back button.
                onBackPressed();     // finish is called in onBackPressed() of base class
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
