/*
 * Shows a web page, named by the "url" extra, in a WebView, with banner and interstitial ads
 * unless the "isAdsDisabled" preference is true. Link taps are routed: http links open outside the
 * app, "date:" and "lunar:" links become calendar-insert intents, and anything else loads in
 * place. The toolbar title follows each loaded page's title, and an extra menu item appears only
 * on pages whose URL contains "gaji". The same ad preference, read in onCreate and onBackPressed,
 * decides whether interstitialAd is created and shown.
 */
package org.selvirio.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import info.garriren.calendar.R;

import java.util.Calendar;

public class WebActivity extends AppCompatActivity {
	/**
	 * Created only in onCreate when ads are enabled, so it stays null when they are disabled.
	 */
	InterstitialAd interstitialAd;
	
	private WebView webView;
	private String url;
	private Toolbar toolbar;
	private String currentUrl;
	private WebSettings webSettings;
	private String lunarTitle;
		
	private void loadInterstitial() {

		// Load the interstitial so it can be shown when leaving the page.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Opens the calendar app's edit screen for an all-day event; the end is pushed one hour past
	 * endCal (60*60*1000 = 3,600,000 ms).
	 */
	public void addCalendarEvent(Calendar beginCal, Calendar endCal, String myTitle) {
		Intent calendarIntent = new Intent(Intent.ACTION_EDIT)
		.setType("vnd.android.cursor.item/event")
		.putExtra("beginTime", beginCal.getTimeInMillis())
		.putExtra("allDay", true)
	    .putExtra("endTime", endCal.getTimeInMillis()+60*60*1000)
	    .putExtra("title", myTitle);
		startActivity(calendarIntent);
	}

	@Override
    public void onBackPressed() {
		// Reads the same flag as onCreate, which created interstitialAd only when this flag is
		// false.
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean isAdsDisabled = pref.getBoolean("isAdsDisabled", false);
        if (!isAdsDisabled) {
			interstitialAd.show();
			super.onBackPressed();
        } else {
        	super.onBackPressed();
        }
        
    }

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webcontent);
		
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean isAdsDisabled = pref.getBoolean("isAdsDisabled", false);
		
		AdView adView = (AdView)this.findViewById(R.id.ads);
		if (isAdsDisabled) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
			loadInterstitial();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		webView = (WebView) findViewById(R.id.webView);
		
		// Expects the starting intent to carry extras with a "url" string; missing extras throw
		// here.
		url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				toolbar.setTitle(view.getTitle());
			}
			@SuppressLint("DefaultLocale") 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The "http" prefix also matches "https". Returning true stops the WebView from
				// loading the link itself.
				if (url.startsWith("http")) {
					startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (url.startsWith("date:")) {
					Calendar beginCal = Calendar.getInstance();
					Calendar endCal = Calendar.getInstance();
					int year,month,day;
					// Expects seven comma-separated fields after "date:": begin day, month, year,
					// end day, month, year, then the title. For example,
					// "date:5,3,2024,7,3,2024,Meeting" gives a 5 to 7 March 2024 event titled
					// "Meeting". Month has 1 subtracted because Calendar months start at zero. Too
					// few fields or non-numbers throw.
					String[] dateString = url.substring(5).split(",");
					day = Integer.parseInt(dateString[0]);
					month = Integer.parseInt(dateString[1]) -1;
					year = Integer.parseInt(dateString[2]);
					// Calendar.set changes only the date fields, so the time of day stays at the
					// current time.
					beginCal.set(year, month, day);
					day = Integer.parseInt(dateString[3]);
					month = Integer.parseInt(dateString[4]) -1;
					year = Integer.parseInt(dateString[5]);
					endCal.set(year, month, day);
					addCalendarEvent(beginCal,endCal,dateString[6]);
					return true;
				} else if (url.startsWith("lunar:")) {
					Calendar beginCal = Calendar.getInstance();
					Calendar endCal = Calendar.getInstance();
					int year,month,day;
					// Uses the same six date fields after the six-character "lunar:" prefix. A
					// seventh field of "1" picks the first fixed title, and any other value picks
					// the second.
					String[] dateString = url.substring(6).split(",");
					day = Integer.parseInt(dateString[0]);
					month = Integer.parseInt(dateString[1]) -1;
					year = Integer.parseInt(dateString[2]);
					beginCal.set(year, month, day);
					day = Integer.parseInt(dateString[3]);
					month = Integer.parseInt(dateString[4]) -1;
					year = Integer.parseInt(dateString[5]);
					endCal.set(year, month, day);
					if (dateString[6].equals("1")) {
						lunarTitle = "初一";
					} else {
						lunarTitle = "十五";
					}
					addCalendarEvent(beginCal,endCal,lunarTitle);
					return true;
				} else {
					// Links with other schemes load inside this same WebView.
					view.loadUrl(url);
					return true;
				}
			}
		});

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		currentUrl = webView.getUrl() != null ? webView.getUrl() : url;
        getMenuInflater().inflate(R.menu.web, menu);
        
        // The menu item is shown only while the current page URL contains "gaji"; before a page
        // loads getUrl is null and the URL being loaded stands in.
        if(!currentUrl.contains("gaji")) {
        	menu.findItem(R.id.penyata).setVisible(false);
        }
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens a fixed site outside the app, then still falls through to the superclass call
		// below.
		if(item.getItemId() == R.id.penyata) {
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.anm.gov.my/")));
		}
		else if(item.getItemId() == android.R.id.home) {
			// The toolbar's up arrow takes the same path as the back key, so the interstitial
			// check applies to it too.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Leaves the menu unchanged, so the item's visibility is set only in onCreateOptionsMenu.
		return super.onPrepareOptionsMenu(menu);
	}
}
