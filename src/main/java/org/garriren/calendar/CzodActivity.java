/*
 * Shows the current year's Chinese zodiac animal in a header, plus a list of year entries read
 * through NotesDatabase, with an action-bar search that filters the list by a typed year. The
 * searchMode flag ties these together: enableSearch swaps the toolbar title for an edit field and
 * invalidates the menu so onPrepareOptionsMenu shows a close icon. onBackPressed leaves search by
 * restoring the full events list and the magnifier icon. Unless ads are turned off in MyPrefsFile,
 * a banner is loaded, and every fifth launch arms an interstitial that is shown on the next back
 * press outside search.
 */
package org.garriren.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.List;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.calendar.NoteListAdapter;
import app.calendar.NotesDatabase;
import app.calendar.YearEntry;
import app.calendar.YearSearchTask;
import app.calendar.ZodiacDbHelper;

public class CzodActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText searchEditText;
    /**
     * True from enableSearch until the next back press or close tap; onBackPressed and
     * onPrepareOptionsMenu both branch on it.
     */
    private boolean searchMode = false;
    private NotesDatabase database;
    private NoteListAdapter adapter;
    /**
     * Full, unfiltered list loaded in onCreate; leaving search hands it back to the adapter.
     */
    private List<YearEntry> events;
    /**
     * Assigned in onPrepareOptionsMenu; onBackPressed uses it in search mode to put the magnifier
     * icon back.
     */
    private MenuItem searchMenuItem;
    private FrameLayout adContainer;
    private ListView listView;
    private TextView emptyView;
    private AdView adView;
    /**
     * Converts the screen width from pixels to density-independent pixels for an anchored adaptive
     * banner. For example, 1080 px at density 2.75 is 392.7, which is truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs adView to exist, so it is only called from the ads-enabled branch of onCreate, after
     * the view is created.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Hands the term to a YearSearchTask working on the shared database and adapter. The
     * empty-view text is set here, not from the results: an empty term leaves it blank, while any
     * other term prepares the not-found message, which the list shows only when it ends up with no
     * rows.
     */
    private void searchEvents(String searchTerm) {
        YearSearchTask task = new YearSearchTask(database, adapter);
        task.execute(searchTerm);
        if (searchTerm.equals("")) {
            emptyView.setText("");
        } else {
            String newtext = getResources().getString(R.string.not_found);
            emptyView.setText(newtext);
        }
    }

    /**
     * Armed in onCreate on every fifth counted launch and cleared once the interstitial is shown,
     * so one launch shows it at most once.
     */
    private boolean showAdOnBack;
    /**
     * Stays null until a load succeeds. Both dismissal and a failed load set it back to null,
     * which onBackPressed treats as nothing to show.
     */
    InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Looks up the list and its empty view once, on first use, and links them so the empty view
     * appears whenever the adapter has no rows. It must run after setContentView.
     */
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
            emptyView = (TextView) findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);
        }
        return listView;
    }

    /**
     * Counts whole years from 1900, a Rat year, and takes the remainder by 12 as the animal index.
     * For example, 2024 gives 124 % 12 = 4, which is Dragon. Years before 1900 return Unknown
     * before the arithmetic, which also keeps the index from going negative.
     */
    public String getChineseZodiac(Integer year) {
        if (year < 1900) {
            return "Unknown";
        }

        String[] chineseZodiacAnimals = {"Rat 鼠", "Ox 牛", "Tiger 虎", "Rabbit 兔", "Dragon 龙", "Snake 蛇", "Horse 马", "Goat 羊",
                "Monkey 猴", "Rooster 鸡", "Dog 狗", "Pig 猪"};

        Integer startYear = 1900;
        int animalIndex = (year - startYear) % 12;
        return chineseZodiacAnimals[animalIndex];
    }

    /**
     * Replaces the toolbar title with the searchview layout and sets its field to number input.
     */
    protected void enableSearch() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.searchview);
        actionBar.setDisplayShowTitleEnabled(false);

        searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.search_bar_edit_text);
        searchEditText.setHint(getString(R.string.year_hint));
        searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchEditText.requestFocus(); // Request focus to give focus to the EditText

        // Every text change re-reads the whole field and starts a new search, so each keystroke
        // runs one search.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchTerm = searchEditText.getText().toString();
                searchEvents(searchTerm);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The flag must be set before invalidateOptionsMenu so that onPrepareOptionsMenu switches
        // the search item to the close icon.
        searchMode = true;
        invalidateOptionsMenu();
        searchEditText.setText("");
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT); // Show the keyboard
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // In search mode, back only leaves search. The unfiltered events go back into the adapter,
        // the title returns, the icon is reset here directly, and the activity stays open.
        if (searchMode) {
            adapter.updateItems(events);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_magnify);
            searchMenuItem.setIcon(drawable);
            searchMode = false;
        } else {
            // Outside search, the interstitial is shown only when this launch armed it and the ad
            // has loaded. The back navigation continues either way.
            if (showAdOnBack && interstitialAd != null) {
                interstitialAd.show(this);
                showAdOnBack = false;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czod);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = sharedPreferences.getBoolean("isAdsDisabled", false);
        adContainer = findViewById(R.id.ad_container);
        if (isAdsDisabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadBannerAd();
            // The launch counter only advances when ads are enabled. A stored 4 becomes 5, and 5 %
            // 5 == 0, so this launch loads an interstitial and arms it for back.
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            int count = prefs.getInt("appUsedCount", 0);
            count++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appUsedCount", count);
            editor.apply();
            if (count % 5 == 0) {
                loadInterstitialAd();
                showAdOnBack = true;
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView title = (TextView) findViewById(R.id.birthday);
        title.setText(getString(R.string.chinese_year) + " " + year + ": " + getChineseZodiac(year));

        // The adapter is attached to the list before it gets any rows, and the rows come from
        // getAllYears called right here in onCreate.
        ZodiacDbHelper dbHelper = new ZodiacDbHelper(this.getBaseContext());
        database = new NotesDatabase(dbHelper);
        adapter = new NoteListAdapter(this);
        setListAdapter(adapter);
        events = database.getAllYears();
        adapter.updateItems(events);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.birthday, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // In search mode the item shows a close icon and leaves search.
            if (searchMode) {
                onBackPressed();
            } else {
                enableSearch();
            }
        }

        // The Up arrow shares the back handling, so in search mode it leaves search instead of
        // closing the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-fetches the search item each time the menu is prepared. Only the close icon is set
        // here; the magnifier is restored in onBackPressed.
        searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMode) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
            searchMenuItem.setIcon(drawable);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
