/*
 * Shows saved notes for the current and next month, lets the user switch to all notes or search
 * notes by typed text, and shows ads unless the "isAdsDisabled" preference is set. onCreate loads
 * the month's notes into events and wires the switch. The search menu item calls enterSearchMode,
 * whose text watcher sends each query through loadEvents to a NoteSearchTask that fills the same
 * adapter. onBackPressed first leaves search mode and puts events back in the adapter; a press
 * outside search closes the screen, first showing an interstitial if onCreate queued one and it
 * has loaded.
 */
package org.garriren.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.List;

import app.calendar.CalendarDay;
import app.calendar.CalendarDbHelper;
import app.calendar.NoteSearchTask;
import app.calendar.NotesDatabase;
import app.calendar.SearchResultAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class NoteActivity extends AppCompatActivity {

    /**
     * Found lazily by getListView, together with emptyView, so both stay null until
     * setEventAdapter or getListView runs.
     */
    private ListView listView;
    private SearchResultAdapter eventAdapter;
    /**
     * Static, so every instance of this class shares it; holds the latest search text and is reset
     * to an empty string when search mode ends.
     */
    public static String searchQuery;
    private NotesDatabase dataSource;

    private TextView emptyView;
    private Toolbar toolbar;
    private EditText searchField;

    /**
     * True from enterSearchMode until the next back press; it picks the blue search icon in
     * onPrepareOptionsMenu and decides whether onBackPressed leaves search or closes the screen.
     */
    private boolean searchMode = false;
    private MenuItem searchMenuItem;
    private Switch holidayToggle;
    /**
     * The non-search list, month or all notes depending on the switch; onBackPressed puts it back
     * after search results replaced the rows.
     */
    private List<CalendarDay> events;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Set in onCreate on every fifth counted launch and cleared only once an interstitial is
     * actually shown.
     */
    private boolean interstitialPending;
    InterstitialAd interstitialAd;

    /**
     * Converts display width from pixels to density-independent pixels for the adaptive banner:
     * 1080 px at density 3.0 gives 360, and 1080 / 2.75 = 392.7 is truncated to 392.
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

    /**
     * Called only after onCreate has created adView and added it to the container; the size is set
     * before loadAd.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build(); // Make a request for an ad
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);  // Setting the size of the ad
        adView.loadAd(adRequest); // Load the ad with the request
    }

    /**
     * Loads asynchronously: the callback stores the ad on success and clears it on failure, so
     * onBackPressed can show only an ad that finished loading before the back press.
     */
    private void loadInterstitialAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        // Of the three callbacks, only onAdDismissedFullScreenContent() drops the held ad, so onBackPressed has
                        // nothing left to show afterwards.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;
                    }
                });
    }

    /**
     * The query goes to a new NoteSearchTask with the shared adapter, so results land in the same
     * list as the month view. An empty query blanks the empty-view text so a cleared field shows
     * no "no results" message; any other query shows annual_results_empty when nothing matches.
     */
    private void loadEvents(String query) {
        NoteSearchTask task = new NoteSearchTask(dataSource, eventAdapter);
        task.execute(query);

        if (query.equals("")) {
            emptyView.setText("");
        } else {
            emptyView.setText(getResources().getString(R.string.annual_results_empty));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_note);

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);

        this.adContainer = (FrameLayout)findViewById(R.id.adContainer);

        if (isAdsDisabled) {
            this.adContainer.setVisibility(View.GONE);
        } else {
            this.adView = new AdView(this);
            this.adView.setAdUnitId(getString(R.string.banner_ad_id));
            this.adContainer.addView(adView);
            this.loadBannerAd();

            // Counted only while ads are enabled; counts 5, 10, 15 and so on queue an
            // interstitial, while counts 1 to 4 do not.
            int counter = settings.getInt("appUsedCount", 0) + 1;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("appUsedCount", counter);
            editor.apply();

            if (counter % 5 == 0) {
                this.loadInterstitialAd();
                this.interstitialPending = true;
            }
        }

        // setup action bar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // create notes data source
        CalendarDbHelper helper = new CalendarDbHelper(getBaseContext());
        dataSource = new NotesDatabase(helper);

        // link adapter to list
        eventAdapter = new SearchResultAdapter(this);
        // Besides setting the adapter, this looks up the list and empty view, which loadEvents
        // later needs.
        setEventAdapter(eventAdapter);

        // a temp variable to get this and next month
        Calendar calendar = Calendar.getInstance();
        int thisMonth = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so MONTH 2 becomes "/3/" plus the year; the leading slash
        // keeps "/1/2025" from matching "11/2025" in the d/M/yyyy labels, and December's next
        // month is January of the next year.
        String strThisMonth = "/" + String.valueOf(thisMonth + 1) + "/" + String.valueOf(year);
        calendar.add(Calendar.MONTH, 1);
        // For example, in May 2025 the two strings are "/5/2025" and "/6/2025"; both stay fixed
        // for the life of this screen.
        final String strNextMonth = "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.YEAR));

        events = dataSource.searchNotes(strThisMonth, strNextMonth);
        eventAdapter.setItems(events);

        holidayToggle = (Switch) findViewById(R.id.switchHoliday);

        holidayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean showAll) {
                // get events
                events = showAll ? dataSource.getAllNotes() : dataSource.searchNotes(strThisMonth, strNextMonth);
                // update adapter
                eventAdapter.setItems(events);
            }
        });
    }

    /**
     * Each call inflates a fresh util_search view, so searchField and its watcher belong to the
     * new field; invalidateOptionsMenu makes onPrepareOptionsMenu run again to show the blue icon.
     */
    protected void enterSearchMode() {
        final ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.util_search);
        ab.setDisplayShowTitleEnabled(false);

        searchField = (EditText) ab.getCustomView().findViewById(R.id.searchUtilText);
        searchField.setHint(getString(R.string.hint_search));
        searchField.requestFocus();
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed slice, so each keystroke,
                // deletions included, reruns the full search.
                searchQuery = searchField.getText().toString();
                loadEvents(searchQuery);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        searchMode = true;

        invalidateOptionsMenu();

        // show keyboard
        searchField.setText("");
        searchField.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Looks up the list and the framework empty view once and links them, so the list shows
     * emptyView whenever the adapter has no rows.
     */
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
            emptyView = (TextView) findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);
        }
        return listView;
    }

    protected void setEventAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // search menu
        searchMenuItem = menu.findItem(R.id.menuSearch);

        // update search icon
        if (searchMode) {
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_search_blue));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSearch) {
            enterSearchMode();
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so in search mode it leaves search instead
            // of closing the screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // check search mode
        if (searchMode) {
            eventAdapter.setItems(events);

            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_search));
            searchMode = false;
            searchQuery = "";
        } else {
            // back press
            if (interstitialPending) {
                // If the queued ad has not loaded yet, nothing is shown and the flag stays set,
                // but the screen still closes below.
                if (this.interstitialAd != null) {
                    this.interstitialAd.show(NoteActivity.this);
                    interstitialPending = false;
                }
            }

            super.onBackPressed();
        }
    }

}
