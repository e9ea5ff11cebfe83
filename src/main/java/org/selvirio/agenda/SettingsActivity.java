/*
 * Sets up the settings screen in three steps. It reads an ads flag from private preferences and
 * then either hides the banner or requests an ad. It installs the toolbar as the action bar with
 * an Up arrow, and it sends that arrow down the same path as the Back button.
 */
package org.selvirio.agenda;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.garriren.calendar.R;

/**
 * The agenda's settings screen: its preferences and, unless ads are disabled, a banner.
 */
public class SettingsActivity extends AppCompatActivity{
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);

        // Mode 0 is MODE_PRIVATE; the flag defaults to false, so the banner loads unless
        // isAdsDisabled has been stored as true.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);
        AdView mAdView = (AdView) findViewById(R.id.ads);

        // GONE also frees the banner's space in the layout, and no ad request is made in that
        // case.
        if (isAdsDisabled)
            mAdView.setVisibility(View.GONE);
        else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            mAdView.loadAd(adRequest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This relies on setSupportActionBar having just installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();     // finish is called in onBackPressed() of base class
                return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
