/*
 * Shows a twelve-page swipeable year, each page a WebView with a bundled month HTML asset, opening
 * on the current month, next to a navigation drawer, a list fragment, a sliding panel and an ad
 * banner with a remove-ads button. onCreate sets these up in order: the dated toolbar subtitle, a
 * one-time tips dialog, a launch counter for the rate prompt, the ad setup, the pager, the
 * new-event button, the drawer, the list fragment and billing setup. The preferences file
 * "MyPrefsFile" is the shared state between launches, holding the flags dialogShown,
 * rateDialogShown and isAdsDisabled and the count appUsedCount. Both billing listeners end in
 * disableAds, which hides the ads and saves the flag so that later launches skip the ad request.
 * Each page change rebuilds the options menu, which hides the jump-to-this-month item while the
 * current month is on screen.
 */
package org.selvirio.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import info.garriren.calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.selvirio.agenda.billing.util.BillingHelper;
import org.selvirio.agenda.billing.util.BillingResult;
import org.selvirio.agenda.billing.util.Inventory;
import org.selvirio.agenda.billing.util.Purchase;
import org.selvirio.agenda.list.AgendaListFragment;

/**
 * The main activity of the app.
 */
public class AgendaActivity extends AppCompatActivity 
{
	/**
	 * Settings of the most recent WebView built by addWebPage; each call overwrites it.
	 */
	private WebSettings webSettings;
	private ViewPager mViewPager;
	private PageAdapter mAdapter;
	/**
	 * Month pages in order, index 0 being January; PageAdapter reads this list, so it must be
	 * filled before the adapter is set on the pager.
	 */
	private List<View> mPages;

	/**
	 * Looked up in onCreate and refreshed in onResume and after a non-cancelled result for request
	 * code 10000.
	 */
	private AgendaListFragment fragment;

	/**
	 * Created at the end of onCreate and set to null in onDestroy; the inventory listener checks
	 * for null so it can ignore callbacks that arrive after disposal.
	 */
	BillingHelper mHelper;


	/**
	 * Created in onCreate and used by onConfigurationChanged and onPostCreate, both of which
	 * expect it to exist already.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	private Toolbar mToolbar;
	/**
	 * Drawer labels from resources; a label's position in the list selects the case in the drawer
	 * click handler.
	 */
	String[] drawerLabels = null;
	private Button buyButton;

	/**
	 * Can be null if the layout has no sliding panel, which is why onBackPressed checks it.
	 */
	private SlidingUpPanelLayout mLayout;

	/**
	 * Both Rate and No set rateDialogShown, which stops onCreate from counting launches at all;
	 * Later writes nothing, so the prompt comes back at the next launch threshold.
	 */
	private void showRateDialog(int appUsedCount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AgendaActivity.this);
		builder.setTitle(getString(R.string.rate));
		builder.setMessage(getString(R.string.ratemsg));
		builder.setPositiveButton(getString(R.string.rateit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the app's store listing with ACTION_VIEW, and only then records the flag
				// with a synchronous commit.
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=info.garriren.calendar"));
				startActivity(i);
				SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				SharedPreferences.Editor sisettings = prefs.edit();
				sisettings.putBoolean("rateDialogShown", true);
				sisettings.commit();
			}
		});

		builder.setNegativeButton(getString(R.string.rateno), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				SharedPreferences.Editor sisettings = prefs.edit();
				sisettings.putBoolean("rateDialogShown", true);
				sisettings.commit();
			}
		});

		builder.setNeutralButton(getString(R.string.ratelater), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	/**
	 * Serves the views stored in mPages directly; the page view itself is the key object the pager
	 * tracks, which is why isViewFromObject compares identity.
	 */
	private class PageAdapter extends PagerAdapter
	{
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public int getCount()
		{
			// Twelve once onCreate has added all the month pages.
			return mPages.size();
		}

		/**
		 * Inserts the stored view as the pager's first child; the same view instance is reused
		 * each time the page comes back, so its loaded content is kept.
		 */
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mPages.get(position), 0);

			return mPages.get(position);
		}

		// Removes the page's view from the pager
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mPages.get(position));
		}

		// Update callbacks are not needed
		@Override
		public void startUpdate(View container) {}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; on recreation onCreate rebuilds all pages and selects the
			// current month again.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

	}

	/**
	 * Enables pinch zoom without on-screen zoom buttons, and overview mode with a wide viewport so
	 * a page first fits the screen width. Loading starts here, so all twelve months load during
	 * onCreate rather than when swiped to.
	 */
	private void addWebPage(List<View> pages, String url)
	{
		WebView wv = new WebView(this);
		webSettings = wv.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setUseWideViewPort(true);
		wv.loadUrl(url);
		pages.add(wv);
	}

	BillingHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			// On failure the inventory is queried, so an item the user already owns still disables
			// the ads; on success only the remove-ads SKU disables them.
			if (result.isFailure()) {
				queryInventory();
			} else {
				if (purchase.getSku().equals("info.garriren.calendar.removeads")) {
					disableAds();
				}
			}
		}
	};

	/**
	 * Looks the views up again rather than relying on stored fields, and saves isAdsDisabled so
	 * that onCreate skips loading ads on later launches.
	 */
	private void disableAds(){
		AdView adview = (AdView)findViewById(R.id.ads);
		buyButton = (Button)findViewById(R.id.buyButton);
		adview.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile",0);
		SharedPreferences.Editor sisettings = prefs.edit();
		sisettings.putBoolean("isAdsDisabled", true);
		sisettings.commit();
	}



	BillingHelper.OnQueryInventoryFinishedListener mGotInventoryListener = new BillingHelper.OnQueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			// Returns early once onDestroy has disposed the helper and set it to null.
			if (mHelper == null) {
				return;
			}
			// Only an existing remove-ads purchase changes anything; when none is found the saved
			// flag stays as it was.
			Purchase removeAdsPurchase = inventory.getPurchase("info.garriren.calendar.removeads");
			if (removeAdsPurchase != null) {
				disableAds();
			}

		}
	};

	/**
	 * Request code 10001 routes the purchase result through onActivityResult to
	 * mHelper.handleActivityResult; the final string is the payload handed to the helper. mHelper
	 * must already be set, which holds once onCreate has finished.
	 */
	public void purchaseRemoveAds() {
		mHelper.launchPurchaseFlow(
				this, 
				"info.garriren.calendar.removeads", 
				10001, 
				mPurchaseFinishedListener, 
		"mypurchasetoken");
	}

	public void queryInventory() {
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 10000 except a cancel refreshes the list; this runs before
		// the billing check, so both steps see every result.
		if( requestCode == 10000 && resultCode != Activity.RESULT_CANCELED ){
			fragment.refresh();
		}

		// The billing helper returns false for results it does not own, in which case the result
		// is passed on.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onBackPressed()
	{
		DrawerLayout mDrawerLayout;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Back first closes an open start drawer, then collapses an expanded or anchored panel,
		// and only then leaves the activity.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
		{
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}

		else
		{
			if (mLayout != null) {
				// Only an expanded or anchored panel is collapsed; a collapsed or hidden panel
				// lets Back leave the activity.
				if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarding the new configuration keeps the drawer toggle in step with it.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based; the +1 below gives 1 to 12 for the Chinese subtitle, e.g.
		// March is 2 and becomes 3, and the pager subtracts 1 again later.
		int this_month = c.get(Calendar.MONTH);
		int this_year  = c.get(Calendar.YEAR);
		int this_date  = c.get(Calendar.DATE);
		String this_month_name = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		// With no locale given, the weekday name follows the default locale.
		String this_weekday = new SimpleDateFormat("EEEE").format(new Date());

		this_month = this_month+1;
		String curLang = Locale.getDefault().getLanguage();
		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		// Weekday  e.g. Wednesday, dd month yyyy.
		if(curLang.equals("zh"))
			mToolbar.setSubtitle(this_weekday + "，" + this_year + "年"+ this_month + "月" + this_date +"日");
		else
			mToolbar.setSubtitle(this_weekday +", " + this_date + " " +this_month_name + " " + this_year);
		// The subtitle is set before the toolbar becomes the action bar.
		setSupportActionBar(mToolbar);	
		getSupportActionBar().setHomeButtonEnabled(true);

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// The flag is written right after the first dialog is shown, not on OK, so the tips appear
		// only once even if the user leaves mid-dialog. The zoom tip opens from the swipe tip's
		// OK, and neither dialog can be cancelled, so only OK closes them.
		if (!settings.getBoolean("dialogShown", false)) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.swipe);
			ImageView zoom = new ImageView(this);
			zoom.setImageResource(R.drawable.zoom);
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.swipe))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new AlertDialog.Builder(AgendaActivity.this)
					.setMessage(getString(R.string.zoom))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}})
						.setCancelable(false)
						.setView(zoom)
						.create()
						.show();
				}
			})
			.setCancelable(false)
			.setView(img)
			.create()
			.show();
			SharedPreferences.Editor sisettings = settings.edit();
			sisettings.putBoolean("dialogShown", true);
			sisettings.commit();
		}


		// RateTheApp Dialog.
		SharedPreferences ratesettings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// Launches are counted only until a Rate or No answer. The count rises on each onCreate
		// and the prompt shows on counts 3, 10, 20 and 50; after 50 it never shows again, while
		// counting goes on.
		if (!ratesettings.getBoolean("rateDialogShown", false)) {
			int appUsedCount = ratesettings.getInt("appUsedCount", 0);
			appUsedCount++;

			// save increased count
			SharedPreferences.Editor rateDialogEditor = ratesettings.edit();
			rateDialogEditor.putInt("appUsedCount", appUsedCount);
			// apply writes the count asynchronously, unlike the commit calls used for the flags.
			rateDialogEditor.apply();


			if (appUsedCount == 3 || appUsedCount == 10 || appUsedCount == 20 || appUsedCount == 50){

				showRateDialog(appUsedCount);
			}
		}
		

		// IAP and billing
		final AdView adview=	(AdView)findViewById(R.id.ads) ;

		buyButton = (Button)findViewById(R.id.buyButton);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				purchaseRemoveAds();

			}
		});

		SharedPreferences isDisabledAds = getSharedPreferences("MyPrefsFile",0);
		// When ads are disabled no ad request is made and the buy button is hidden too.
		if (isDisabledAds.getBoolean("isAdsDisabled", false)) {
			adview.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);

		}else{
			AdRequest adRequest = new AdRequest.Builder().build();
			adview.loadAd(adRequest);
		}

		mAdapter = new PageAdapter();
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mPages = new ArrayList<View>();

		addWebPage(mPages, "file:///android_asset/jan.html");
		addWebPage(mPages, "file:///android_asset/feb.html");
		addWebPage(mPages, "file:///android_asset/mar.html");
		addWebPage(mPages, "file:///android_asset/apr.html");
		addWebPage(mPages, "file:///android_asset/may.html");
		addWebPage(mPages, "file:///android_asset/jun.html");
		addWebPage(mPages, "file:///android_asset/jul.html");
		addWebPage(mPages, "file:///android_asset/aug.html");
		addWebPage(mPages, "file:///android_asset/sep.html");
		addWebPage(mPages, "file:///android_asset/oct.html");
		addWebPage(mPages, "file:///android_asset/nov.html");
		addWebPage(mPages, "file:///android_asset/dec.html");



		// The pages are already in mPages, so the adapter reports twelve at once. this_month is
		// 1-based here, so subtracting 1 gives the page index; March gives 3, page 2, mar.html.
		mViewPager.setAdapter(mAdapter);

		mViewPager.setCurrentItem((this_month-1));
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Rebuilds the menu so onCreateOptionsMenu can reconsider whether the
				// jump-to-this-month item should show.
				invalidateOptionsMenu();
			}

			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});


		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		// If this activity was started for a result, the caller gets RESULT_OK along with this
		// widget update intent.
		setResult(Activity.RESULT_OK, new Intent(AgendaWidgetProvider.UPDATE_ACTION));


		// Opens the calendar's event editor for the next full hour
		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent  =  new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				
				// Adding an hour and zeroing minutes and seconds gives the next full hour, e.g.
				// 14:25 becomes 15:25, then 15:00; the end is 60*60*1000 = 3,600,000 ms later.
				Calendar beginTime = Calendar.getInstance();
				beginTime.add(Calendar.HOUR, 1);

				beginTime.set(Calendar.MINUTE, 0);
				beginTime.set(Calendar.SECOND, 0);
				intent.putExtra("beginTime", beginTime.getTimeInMillis());
				intent.putExtra("endTime", beginTime.getTimeInMillis() + 60*60*1000);
				startActivity(intent);
			} 
		});

		ListView drawerList = (ListView)findViewById(R.id.list_view_drawer);
		// Array of strings storing the navigation drawer labels
		drawerLabels = getResources().getStringArray(R.array.nav_drawer_labels);

		// Creating an ArrayAdapter to add the labels to the list view
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, drawerLabels);

		// Setting the adapter to the list view
		drawerList.setAdapter(adapter);

		// Setting on item click listener to the ListView
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Switches between the items in the navigation
			// drawer on item click
			// @param parent The parent adapter
			// @param view Clicked view
			// @param position Position of the item clicked
			// @param id ID of the item clicked
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Positions 0 to 6 each open one fixed asset page in WebActivity through the "url"
				// extra; position 7 picks a Chinese or default widget page by language; any other
				// position does nothing.
				switch (position){ 
				
				case 0:
					Intent myIntent  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent.putExtra("url", "file:///android_asset/holiday.html");
					AgendaActivity.this.startActivity(myIntent);
					break;  
				case 1:
					Intent myIntent1  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent1.putExtra("url", "file:///android_asset/weekend.html");
					AgendaActivity.this.startActivity(myIntent1);
					break; 
				case 2:
					Intent myIntent2  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent2.putExtra("url", "file:///android_asset/school.html");
					AgendaActivity.this.startActivity(myIntent2);
					break; 
				case 3:
					Intent myIntent3  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent3.putExtra("url", "file:///android_asset/islam.html");
					AgendaActivity.this.startActivity(myIntent3);
					break; 
				case 4:
					Intent myIntent4  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent4.putExtra("url", "file:///android_asset/chinese.html");
					AgendaActivity.this.startActivity(myIntent4);
					break;  
				case 5:
					Intent myIntent5  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent5.putExtra("url", "file:///android_asset/lunar.html");
					AgendaActivity.this.startActivity(myIntent5);
					break;
				case 6:
					Intent myIntent6  = new Intent(AgendaActivity.this, WebActivity.class);
					myIntent6.putExtra("url", "file:///android_asset/gaji.html");
					AgendaActivity.this.startActivity(myIntent6);
					break;
				case 7:
					String curLang = Locale.getDefault().getLanguage();
					Intent myIntent7  = new Intent(AgendaActivity.this, WebActivity.class);
					if(curLang.equals("zh"))
					{
						myIntent7.putExtra("url", "file:///android_asset/widget_zh.html");
					}
					else
					{
						myIntent7.putExtra("url", "file:///android_asset/widget.html");
					}
					AgendaActivity.this.startActivity(myIntent7);
					break;


				}
			}
		});

		// Navigation Drawer
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Ties the toolbar's navigation button to the drawer; registering it as the drawer
		// listener lets it follow the drawer as it opens and closes.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  
				mDrawerLayout,         
				mToolbar,  
				R.string.drawer_open,  
				R.string.drawer_close  
				);

		mDrawerLayout.setDrawerListener(mDrawerToggle);




		// The fragment comes from the framework fragment manager and is declared in the layout, so
		// its view exists here and can take a white background.
		fragment = (AgendaListFragment)getFragmentManager().findFragmentById(R.id.list_frag);
		fragment.getView().setBackgroundColor(Color.WHITE);



		// 線上付單  

		// compute your public key and store it in base64EncodedPublicKey
		final String base64EncodedPublicKey = 
				"YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Setup runs asynchronously and its outcome is only written to the log.
		mHelper = new BillingHelper(AgendaActivity.this, base64EncodedPublicKey);

		mHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("info.garriren.calendar", "In-app Billing setup failed: " + result);
				} else {
					// Hooray, IAB is fully set up. 
					Log.d("info.garriren.calendar", "In-app Billing is set up OK" );

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		Calendar c = Calendar.getInstance(); 
		// The zero-based month matches the page index, since page 0 is January; when they are
		// equal the current month is showing and the jump item is hidden.
		int thisMonth = c.get(Calendar.MONTH);
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		int currentPage = mViewPager.getCurrentItem();
		getMenuInflater().inflate(R.menu.appmenu, menu);
		if( thisMonth == currentPage )
		{
			menu.findItem(R.id.action_thismonth).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int ab_action_id = menuItem.getItemId();

		if (ab_action_id == R.id.chooseSettings) 
		{
			Intent intent  = new Intent(Intent.ACTION_CHOOSER);
			intent.setClass(AgendaActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
		else if (ab_action_id == R.id.action_thismonth) 
		{
			// The zero-based month is used as the page index directly, and the toast names the
			// month in the default locale.
			mViewPager = (ViewPager)findViewById(R.id.view_pager);


			Calendar c = Calendar.getInstance(); 
			int this_month = c.get(Calendar.MONTH);
			String this_month_name = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

			mViewPager.setCurrentItem(this_month);

			Toast.makeText(getApplicationContext(), getString(R.string.currentmonth)+ " " + this_month_name, Toast.LENGTH_SHORT).show();
		}

		// Both branches fall through here, so the return value always comes from the superclass.
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after the superclass call lets the drawer's restored open or closed state show
		// in the toggle.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing and then clearing the field makes late billing callbacks see null and return.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is refreshed on every resume once onCreate has found the fragment.
		if (fragment != null) {
			fragment.refresh();
		}
	}

}
