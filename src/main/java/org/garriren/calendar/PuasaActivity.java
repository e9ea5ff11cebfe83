/*
 * Lets the user pick one of fifteen fixed state names and then one of that state's zones, saves
 * both as "negeri" and "zon" in "MyPrefsFile", and restarts CalendarActivity as a fresh task. A
 * state selection fires the state spinner's listener, which calls populateZones to rebuild the
 * zone spinner's adapter. The zone listener then keeps selectedZone current, and the save button
 * writes selectedState and selectedZone. Saved values are shown again through selectItem: the
 * state in onCreate, the zone inside populateZones once its list exists. A banner ad is added
 * unless "isAdsDisabled" is set, and a source label opens a web page.
 */
package org.garriren.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PuasaActivity extends AppCompatActivity {

    /**
     * selectedState and selectedZone are set only by the spinner listeners and stay null until
     * those fire; the save button writes whatever they hold.
     */
    private String selectedState;
    private String selectedZone;
    private Spinner zoneSpinner;
    private Toolbar toolbar;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Same width conversion as the other screens: pixels divided by density, truncated, so 720 px
     * at density 2.0 gives 360.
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
     * Called from onCreate only after adView has been created and placed in the container.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build(); // Make a request for an ad
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);  // Setting the size of the ad
        adView.loadAd(adRequest); // Load the ad with the request
    }

    /**
     * Matches the state name exactly against the same fifteen strings used in onCreate; any other
     * string yields an empty zone list. Each call installs a new adapter and a new listener in
     * place of the old ones, so the zone spinner always shows the last chosen state's zones.
     */
    private void populateZones(String state) {
        List<String> zones = new ArrayList<>();
        // States with one entry get a single zone covering the whole state, leaving the zone
        // spinner one choice.
        if (state.equals("Perlis")) zones.add("Seluruh Negeri Perlis");
        else if (state.equals("Johor")) {
            zones.add("Pulau Aur dan Pulau Pemanggil");
            zones.add("Johor Bahru, Kulai, Kota Tinggi, Mersing dan pulau-pulau yang berdekatan dengannya");
            zones.add("Pontian dan Kluang");
            zones.add("Batu Pahat, Muar, Tangkak, Segamat dan Gemas Johor");
        }
        else if (state.equals("Kedah")) {
            zones.add("Kota Setar, Kubang Pasu dan Pokok Sena");
            zones.add("Pendang, Yan dan Kuala Muda");
            zones.add("Padang Terap dan Sik");
            zones.add("Baling");
            zones.add("Kulim dan Bandar Bharu");
            zones.add("Langkawi");
            zones.add("Puncak Gunung Jerai");
        }
        else if (state.equals("Kelantan")) {
            zones.add("Jajahan Kota Bharu, Bachok, Pasir Puteh, Tumpat, Pasir Mas, Tanah Merah, Machang, Kuala Krai dan Gua Musang (Daerah Chiku)");
            zones.add("Jajahan Jeli, Gua Musang (Daerah Galas dan Bertam) dan Jajahan Kecil Lojing");
        }
        else if (state.equals("Melaka")) zones.add("Seluruh Negeri Melaka");
        else if (state.equals("Negeri Sembilan")) {
            zones.add("Tampin dan Jempol");
            zones.add("Seremban, Port Dickson, Kuala Pilah, Rembau dan Jelebu");
        }
        else if (state.equals("Pahang")) {
            zones.add("Pulau Tioman");
            zones.add("Rompin, Pekan, Muadzam Shah dan Kuantan");
            zones.add("Maran, Chenor, Jengka, Temerloh, Bera dan Jerantut");
            zones.add("Bentong, Raub dan Lipis");
            zones.add("Genting Sempah, Janda Baik dan Bukit Tinggi");
            zones.add("Bukit Fraser, Genting Highlands dan Cameron Highlands");
        }
        else if (state.equals("Perak")) {
            zones.add("Tapah, Slim River dan Tanjung Malim");
            zones.add("Ipoh, Batu Gajah, Kampar, Sungai Siput, Kuala Kangsar");
            zones.add("Pengkalan Hulu, Gerik, Lenggong");
            zones.add("Temengor dan Belum");
            zones.add("Teluk Intan, Bagan Datuk, Kampung Gajah, Seri Iskandar, Beruas, Parit, Lumut, Sitiawan dan Pulau Pangkor");
            zones.add("Selama, Taiping, Bagan Serai dan Parit Buntar");
            zones.add("Bukit Larut");
        }
        else if (state.equals("Pulau Pinang")) zones.add("Seluruh Negeri Pulau Pinang");
        else if (state.equals("Sabah")) {
            zones.add("Bahagian Sandakan (Timur): Tomanggong, Sukau, Bandar Sandakan, Samawang, Kota Kinabatangan dan Bukit Garam");
            zones.add("Bahagian Sandakan (Barat): Terusan, Beluran, Kuamut, Jambongan, Paitan, Telupid, Tongod dan Pinangah");
            zones.add("Bahagian Tawau (Timur): Tambisan, Sahabat, Tungku, Semporna, Silabukan, Kunak dan Lahad Datu");
            zones.add("Bahagian Tawau (Barat): Baling, Bandar Tawau, Pulau Sebatik, Merotai dan Kalabakan");
            zones.add("Bahagian Kudat: Pulau Banggi, Pitas, Kota Marudu, Matunggong dan Kudat");
            zones.add("Gunung Kinabalu (Ketinggian 4,101M)");
            zones.add("Bahagian Pantai Barat: Ranau, Kota Belud, Tuaran, Tamapruli, Penampang, Kota Kinabalu, Putatan, Papar");
            zones.add("Bahagian Pedalaman (Atas): Pensiangan, Nabawan, Sook, Sepulut, Tambunan dan Keningau");
            zones.add("Bahagian Pedalaman (Bawah): Tenom, Long Pa Sia, Membakut, Beaufort, Kuala Penyu, Weston, Menumbok dan Sipatang");
        }
        else if (state.equals("Sarawak")) {
            zones.add("Limbang, Sundar, Trusan dan Lawas");
            zones.add("Niah, Bekenu, Miri, Sibuti dan Marudi");
            zones.add("Tatau, Suai, Belaga, Pandan, Sebauh dan Bintulu");
            zones.add("Igan, Oya, Balingian, Mukah, Dalat, Sibu, Kanowit, Kapit dan Song");
            zones.add("Tanjung Manis, Belawai, Matu, Daro, Sarikei, Julau, Bintangor dan Rajang");
            zones.add("Kabong, Lingga, Sri Aman, Engkilili, Lubok Antu, Betong, Spaoh, Pusa, Saratok, Roban dan Debak");
            zones.add("Samarahan, Simunjan, Serian, Sebuyau, Maludam");
            zones.add("Kuching, Bau, Lundu dan Sematan");
            zones.add("Kg Ulu Merapok, Kg Sungai Merapok, Kg Manchu, Kg Bukit Puan, Kg Tanah Sibagol, Kg Undop, Kg Sasa, Kg Bukit Manang, Kg Merambai, Kg Limpaki,  Merapok, Kg Bangkatan, Kg Ladang Lalang, Kg Lempaki Tengah, Kg Lempaki Asal, Kg Languban dan Kg Patarikan)");
        }
        else if (state.equals("Selangor")) {
            zones.add("Hulu Selangor, Gombak, Petaling, Hulu Langat dan Sepang");
            zones.add("Kuala Selangor dan Sabak Bernam");
            zones.add("Klang dan Kuala Langat");
        }
        else if (state.equals("Terengganu")) {
            zones.add("Kuala Terengganu, Marang dan Kuala Nerus");
            zones.add("Besut dan Setiu");
            zones.add("Hulu Terengganu");
            zones.add("Kemaman dan Dungun");
        }
        else if (state.equals("Kuala Lumpur dan Putrajaya")) zones.add("Seluruh Kuala Lumpur dan Putrajaya");
        else if (state.equals("Labuan")) zones.add("Seluruh Labuan");

        // The zone list is complete before the adapter wraps it; the framework's standard layouts
        // serve the closed spinner and its dropdown.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zones);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        zoneSpinner.setAdapter(dataAdapter);
        // The zones come in after onCreate, so the saved zone is selected again here.
        selectItem(zoneSpinner, getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("zon", null));

        // When the chosen state is not the saved one, the saved zone is absent from this list and
        // selectItem leaves the selection as it was. The listener records the displayed zone's
        // text each time a selection is reported, and that text is what the save button stores.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedZone = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Scans positions in order and selects the first item that equals the given one. A null item,
     * or one not in the adapter, leaves the selection unchanged. For example, with zones A, B, C
     * and item "B", position 1 is selected and the loop stops.
     */
    private void selectItem(Spinner spinner, Object item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_module_puasa);

        // final so the save button's listener can use the same preferences object.
        final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);

        this.adContainer = (FrameLayout)findViewById(R.id.adContainer);
        if (isAdsDisabled) {
            this.adContainer.setVisibility(View.GONE);
        } else {
            this.adView = new AdView(this);
            this.adView.setAdUnitId(getString(R.string.banner_ad_id));
            this.adContainer.addView(adView);
            this.loadBannerAd();
        }

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // init state/negeri
        String[] states = {"Perlis", "Johor", "Kedah", "Kelantan", "Melaka", "Negeri Sembilan", "Pahang", "Perak", "Pulau Pinang", "Sabah", "Sarawak", "Selangor", "Terengganu", "Kuala Lumpur dan Putrajaya", "Labuan"};

        // state dropdown
        Spinner stateSpinner = (Spinner) findViewById(R.id.spinnerState);
        zoneSpinner = (Spinner) findViewById(R.id.spinnerZone);

        // State names are both the displayed text and the stored "negeri" value, so renaming one
        // would keep an already saved value from matching on the next visit.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(dataAdapter);

        // Each reported selection stores the state name and rebuilds the zone list; this is the
        // only place the zone spinner gets its entries.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedState = parentView.getItemAtPosition(position).toString();
                populateZones(selectedState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // load settings
        String savedState = settings.getString("negeri", null);
        String savedZone = settings.getString("zon", null);

        // With no saved state, null is passed, nothing matches and the spinner stays on its first
        // entry, "Perlis".
        selectItem(stateSpinner, savedState);
        // The saved zone is also re-selected inside populateZones, after the state listener has
        // filled the zone spinner.
        selectItem(zoneSpinner, savedZone);


        // set save button
        Button btnSave = (Button) findViewById(R.id.btnSetUpdate);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putString with null removes the key, so a save before a listener has fired
                // clears that setting; apply updates the in-memory values at once and writes to
                // disk in the background.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("zon", selectedZone);
                editor.putString("negeri", selectedState);
                editor.apply();

                // CLEAR_TASK with NEW_TASK finishes every activity in the current task and starts
                // CalendarActivity as its new root, so back does not return here.
                Intent intent = new Intent(PuasaActivity.this, CalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        // source link
        TextView txtSantara = (TextView) findViewById(R.id.txtSantara);
        // Html.fromHtml only styles the anchor, and without a link movement method the span is not
        // clickable, so the click listener below opens the same page.
        String data = "Sumber: <a href=\"http://www.islam.gov.my/pengumuman/2379-jadual-waktu-imsak-dan-berbuka-puasa-tahun-1441h-2020m\">JAKIM</a>";
        txtSantara.setText(Html.fromHtml(data));

        txtSantara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.islam.gov.my/pengumuman/2379-jadual-waktu-imsak-dan-berbuka-puasa-tahun-1441h-2020m"));
                startActivity(intent);
            }
        });
    }

    // on activity back click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, and the event still falls through to super
        // afterwards.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
