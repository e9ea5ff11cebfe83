/*
 * Shows the reminder settings layout with a toolbar whose up arrow acts as back. It adds a banner
 * ad unless "isAdsDisabled" is set in "MyPrefsFile". On Android 13 and later it asks for
 * notification permission if that has not been granted.
 */
package org.garriren.calendar;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ReminderActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Converts screen width to density-independent pixels for the adaptive banner, so 1440 px at
     * density 4.0 gives 360; any fraction is truncated.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build(); // Make a request for an ad
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);  // Setting the size of the ad
        adView.loadAd(adRequest); // Load the ad with the request
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_reminder);

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);

        // This layout uses its own container id, reminderAdContainer, unlike the adContainer of
        // the other screens.
        this.adContainer = (FrameLayout)findViewById(R.id.reminderAdContainer);

        if (isAdsDisabled) {
            this.adContainer.setVisibility(View.GONE);
        } else {
            this.adView = new AdView(this);
            this.adView.setAdUnitId(getString(R.string.banner_ad_id));
            this.adContainer.addView(adView);
            this.loadBannerAd();
        }

        // Set Toolbar
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Permission to Android Tiramisu
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    // on activity back click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true here, unlike the other screens, keeps the item from also reaching super
        // once back has been handled.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true; // Return true to indicate that the event has been handled
        }

        return super.onOptionsItemSelected(item);
    }
}
