package org.garriren.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Locale;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class WebActivity extends AppCompatActivity {

    private WebView webView;
    private WebSettings webSettings;
    private String initialUrl;
    private String currentUrl;
    CustomTabsIntent.Builder customTabsBuilder;
    CustomTabsIntent customTabsIntent;
    private Toolbar toolbar;
    private FrameLayout adContainer;

    // Interstitial ad shown on back navigation
    InterstitialAd interstitialAd;
    private boolean showAdOnBack = false;

    private AdView bannerAdView;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitial) {
                interstitialAd = interstitial;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Code to be executed when the interstitial ad is dismissed.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Code to be executed when the interstitial ad fails to show.
                    }
                });
            }
        });
    }


    // Day, month (1-12) and year from three fields starting at index; the time of day stays now's.
    private static Calendar dateOf(String[] dateString, int index) {
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(dateString[index + 2]), Integer.parseInt(dateString[index + 1]) - 1,
                Integer.parseInt(dateString[index]));
        return cal;
    }

    public void addCalendarEvent(Calendar beginCal, Calendar endCal, String myTitle) {
        Intent calendarIntent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra("beginTime", beginCal.getTimeInMillis())
                .putExtra("allDay", true)
                .putExtra("endTime", endCal.getTimeInMillis() + 60 * 60 * 1000)
                .putExtra("title", myTitle);
        startActivity(calendarIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Get the ad related information.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = prefs.getBoolean("isAdsDisabled", false);


        // Find the FrameLayout that will contain your ad
        adContainer = findViewById(R.id.ad_container);
        if (isAdsDisabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            // Add the banner ad view to the FrameLayout.
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.ADMOB_BANNER_WEB));
            adContainer.addView(bannerAdView);

            // Start loading the ad in the background.
            loadBannerAd();

            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

            // Get the saved value for 'appUsedCount'. By default, it's 0.
            int appUsedCount = sharedPreferences.getInt("appUsedCount", 0) + 1; // Increase the counter

            // Save the new value back to SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("appUsedCount", appUsedCount);
            editor.apply();

            // Every fifth use, load an interstitial ad to show on back navigation
            if (appUsedCount % 5 == 0) {
                loadInterstitialAd();
                showAdOnBack = true;
            }
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //--- CHROME TABS ---//

        //create an instance of the CustomTabsIntent.Builder
        customTabsBuilder = new CustomTabsIntent.Builder();
        customTabsBuilder.setShowTitle(true);
        customTabsBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //build a CustomTabsIntent
        customTabsIntent = customTabsBuilder.build();

        //--- WEB VIEW ---//
        webView = findViewById(R.id.webView);
        initialUrl = getIntent().getExtras().getString("url");

        // Load initial URL
        webView.loadUrl(initialUrl);

        // Set a WebViewClient to handle navigation events
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Update the toolbar title when the page is loaded
                toolbar.setTitle(view.getTitle());
                // This makes the options menu to be re-created.
                invalidateOptionsMenu();
            }

            // Override shouldOverrideUrlLoading to handle links manually
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    // Launch Chrome Tabs for external URLs
                    customTabsIntent.launchUrl(WebActivity.this, Uri.parse(url));
                    return true; // You are handling the URL
                } else if (url.startsWith("note:")) {
                    Intent i = new Intent(WebActivity.this, NoteActivity.class);
                    startActivity(i);
                    return true;
                } else if (url.startsWith("holiday:")) {
                    Intent i = new Intent(WebActivity.this, HolidayActivity.class);
                    startActivity(i);
                    return true;
                } else if (url.startsWith("date:")) {
                    // "date:" then seven comma-separated fields: begin day, month, year, end day,
                    // month, year, title.
                    String[] dateString = url.substring(5).split(",");
                    addCalendarEvent(dateOf(dateString, 0), dateOf(dateString, 3), dateString[6]);
                    return true;
                } else if (url.startsWith("lunar:")) {
                    // The same seven fields; the seventh picks the title: "1" gives 初一, any other 十五.
                    String[] dateString = url.substring(6).split(",");
                    String lunarTitle = dateString[6].equals("1") ? "初一" : "十五";
                    addCalendarEvent(dateOf(dateString, 0), dateOf(dateString, 3), lunarTitle);
                    return true;
                } else if (url.startsWith("czod:")) {
                    Intent intent = new Intent(WebActivity.this, CzodActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("pen:")) {
                    String langCode = Locale.getDefault().getLanguage();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    String penUrl = "";
                    if (langCode.equals("zh")) {
                        penUrl = "https://www.vendor.example/dictionary-pen/";
                        browserIntent.setData(Uri.parse(penUrl));
                    } else if (langCode.equals("ms")) {
                        penUrl = "https://vt.tiktok.com/example/";
                        browserIntent.setData(Uri.parse(penUrl));
                    } else {
                        penUrl = "https://shope.ee/example";
                        browserIntent.setData(Uri.parse(penUrl));
                    }
                    startActivity(browserIntent);
                    return true;

                } else {
                    // Load all other URLs in the WebView
                    view.loadUrl(url);
                    return true; // loadUrl has already loaded it, so the WebView must not load it again
                }
            }
        });

        // Get WebSettings object from WebView
        webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Enable zoom controls
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // Hide the on-screen zoom controls
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        currentUrl = webView.getUrl() != null ? webView.getUrl() : initialUrl;
        getMenuInflater().inflate(R.menu.menu_web, menu);
        if (!currentUrl.contains("gaji")) {
            MenuItem item = menu.findItem(R.id.menu_anm);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            if (showAdOnBack && interstitialAd != null) {
                interstitialAd.show(this);
                showAdOnBack = false; // Reset the flag
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_anm) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.anm.gov.my/")));
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
