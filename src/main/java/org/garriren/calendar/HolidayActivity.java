/*
 * Lists public holidays read from HolidayDbHelper and lets the user filter them by state with a
 * spinner, with an optional banner ad. The database is prepared first, and the unfiltered list is
 * shown using an empty filter. Each spinner selection turns the displayed name into a lowercase
 * key without spaces for getHolidays. It also saves the name under negeriHoliday so the next
 * launch reselects it.
 */
package org.garriren.calendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.calendar.DayListAdapter;
import app.calendar.EventItem;
import app.calendar.HolidayDbHelper;

public class HolidayActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private FrameLayout adContainer;
    private String selectedState;
    private HolidayDbHelper repository;
    private TextView emptyView;
    private ListView listView;
    private DayListAdapter adapter;
    private List<EventItem> holidays;
    private AdView adView;
    /**
     * Screen width in pixels divided by density gives the banner width in dp, with any fraction
     * dropped by the int cast.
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

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Selects the first entry equal to value by equals. When value is null or matches nothing, the
     * spinner keeps its current selection.
     */
    private void selectItem(Spinner spinner, Object value) {
        for (int position = 0; position < spinner.getCount(); position++) {
            if (spinner.getItemAtPosition(position).equals(value)) {
                spinner.setSelection(position);
                break;
            }
        }
    }

    /**
     * Finds the list and empty view once and links them, so the empty view shows when the chosen
     * state has no holidays.
     */
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
            emptyView = (TextView) findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);
        }
        return listView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = prefs.getBoolean("isAdsDisabled", false);
        adContainer = findViewById(R.id.ad_container);

        if (isAdsDisabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadBannerAd();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        repository = new HolidayDbHelper(this);
        // The database is prepared before the first getHolidays call.
        repository.prepareDatabase();
        adapter = new DayListAdapter(this);
        setListAdapter(adapter);
        // The empty filter gives the initial list, shown before the spinner reports a selection.
        holidays = repository.getHolidays("");
        adapter.setItems(holidays);

        String[] negeri = {
                "All",
                "Johor",
                "Kedah",
                "Kelantan",
                "Kuala Lumpur",
                "Labuan",
                "Melaka",
                "Negeri Sembilan",
                "Pahang",
                "Penang",
                "Perak",
                "Perlis",
                "Putrajaya",
                "Sabah",
                "Sarawak",
                "Selangor",
                "Terengganu"
        };

        Spinner stateSpinner = (Spinner) findViewById(R.id.spinner);
        // This local adapter shadows the DayListAdapter field, which is why the listener reaches
        // the list adapter through HolidayActivity.this.adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, negeri);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedState = adapterView.getItemAtPosition(i).toString();
                // For example, Negeri Sembilan becomes negerisembilan and All becomes all.
                String stateWithoutSpaces = selectedState.replaceAll(" ", "").toLowerCase();
                holidays = repository.getHolidays(stateWithoutSpaces);
                HolidayActivity.this.adapter.setItems(holidays);
                // Writes through the prefs object captured from onCreate, the same MyPrefsFile
                // store the ad flag is read from.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("negeriHoliday", selectedState);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This local also shadows the field. When nothing was saved, the lookup gets null and the
        // spinner stays on its first entry, All.
        String selectedState = prefs.getString("negeriHoliday", null);
        selectItem(stateSpinner, selectedState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply performs back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
