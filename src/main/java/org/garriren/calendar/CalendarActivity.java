/*
 * Shows a calendar of two years as WebView month pages in a ViewPager: each month's HTML is read
 * from a per-year database table, and links in that HTML are routed back into this activity.
 * Tapping a day cell turns the cell index into a date, fills the header views and offers to add,
 * edit or delete a note. A saved note also writes a marker div into that month's HTML, which is
 * stored back in the table before the page view is rebuilt. Fields such as selectedPage,
 * selectedYear, noteDay and pendingRefresh carry the selection between the link client, the pager
 * listener and the dialogs, so noteDay must name the right cell before a note is added or deleted.
 * onCreate also wires banner, interstitial and house ads, a subscription check through the Play
 * Billing library, the in-app review prompt and one-time reminder scheduling, all driven by the
 * "MyPrefsFile" preferences.
 */
package org.garriren.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.calendar.CalendarDbHelper;
import app.calendar.NotesDatabase;
import app.calendar.ReminderScheduler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Nearly all calendar state lives in fields rather than parameters, so most dialog and listener
 * callbacks act on whatever the fields hold when they run, not on what they held when the callback
 * was created.
 */
public class CalendarActivity extends AppCompatActivity {
    /**
     * Today's year, 0-based month (as in Calendar.MONTH) and day of month are read once in
     * onCreate and are not read again anywhere in this class.
     */
    private int currentYear;
    private TextView monthText;
    private int currentMonth;
    private TextView dayText;
    private TextView dateText;
    /**
     * HTML of the twelve month pages of the loaded year, with index m treated as month m. Note
     * edits add or remove marker divs here, and the same string is then written back to table row
     * m + 1.
     */
    private List<String> pageHtml;
    private ViewPager viewPager;
    /**
     * One WebView per month built from pageHtml and served by CalendarPagerAdapter; a replaced
     * entry only appears on screen after the adapter is set on the pager again.
     */
    private List<View> pageViews;
    private TextView noteText;
    /**
     * 1-based grid cell of the day that the next note add or delete applies to. It is set from a
     * tapped day link, to todayCellIndex for today, or to the 1st's cell after a page change.
     */
    private int noteDay;
    /**
     * Day of month worked out from noteDay in showDayDetails; it can exceed the month's length
     * before isValidDate rejects it.
     */
    private int selectedDay;
    /**
     * Current pager page, which is also the 0-based month of the shown page.
     */
    private int selectedPage;
    /**
     * Year whose table was last requested in showYear; it is set even when that year cannot be
     * shown.
     */
    private int selectedYear;
    private ImageButton editButton;
    private String selectedMonthName;
    /**
     * Page passed to the last onPageSelected call; compared with selectedPage to tell that a drag
     * did not reach another page.
     */
    private int previousPage;
    /**
     * Last scroll state seen by onPageScrollStateChanged (1 dragging, 0 idle).
     */
    private int scrollState;
    private SimpleDateFormat dateFormat;
    /**
     * Arming flag for onPageScrolled. While false, the next scroll callback leaves the header
     * alone; note add and delete clear it so the rebuilt pager keeps showing the edited day.
     */
    private boolean pendingRefresh;
    private String selectedDateText;
    /**
     * True while a year other than currentYear is loaded; the today menu item then reloads
     * currentYear instead of only moving to today's page.
     */
    private boolean yearChanged;
    /**
     * Settings of the most recently created WebView; every page creation overwrites it.
     */
    private WebSettings webSettings;
    /**
     * Shared Calendar; showYear moves it to the 1st of today's month, and the today menu item
     * reads its month name from it.
     */
    Calendar calendar;
    private int todayDay;
    private String todayMonthName;
    /**
     * Grid cell of today in the current month, worked out in showYear and wrapped into the range 1
     * to 35.
     */
    private int todayCellIndex;
    /**
     * DAY_OF_WEEK of a month's 1st (Sunday = 1); showYear and showDayDetails both overwrite it.
     */
    private int firstWeekday;
    /**
     * Today as d/M/yyyy with no leading zeros and no weekday; parsed as the reference date for
     * every relative-day text.
     */
    private String todayDateText;
    private String todayWeekdayName;
    /**
     * Note text of the day last looked up. showDayActions and showEditNoteDialog display it, and
     * the calendar-event intent uses it as the event title.
     */
    private String eventTitle;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat weekdayFormat;
    private CalendarPagerAdapter pagerAdapter;
    private NotesDatabase calendarStore;
    /**
     * Newest year with data. showYear loads only maxYear or maxYear - 1; any other year gets the
     * store dialog.
     */
    private int maxYear = 2025;
    /**
     * Value of the "qr" preference. When non-empty, the second ViewPager in the layout is used and
     * the pen ad is hidden.
     */
    private String qrCode = "";
    private AdView adView;
    private FrameLayout adContainer;
    private Toolbar toolbar;
    /**
     * Set when a note dialog's use count reaches a multiple of five. The next dialog close shows
     * the interstitial if it has loaded by then, and clears this flag only when it does.
     */
    private boolean interstitialPending;
    /**
     * Loaded interstitial, or null before any load, after a failed load and once it has been
     * shown.
     */
    InterstitialAd interstitialAd;
    private BillingClient billingClient;

    /**
     * Read once in onCreate from "isAdsDisabled"; disableAds writes the preference but does not
     * change this field.
     */
    private boolean adsDisabled;


    /**
     * Receives purchase updates from billingClient. For each purchased item whose SKUs include
     * "calendar_full", it either asks for acknowledgement first or, if already acknowledged, turns
     * ads off at once; pending purchases and non-OK results change nothing.
     */
    private final PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSkus().contains("calendar_full")) {
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!p.isAcknowledged()) {
                            // Need to acknowledge the purchase
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken())
                                            .build();
                            // Inside a lambda, this is the activity. The acknowledgeListener field
                            // is read when the callback runs, after all field initializers have
                            // finished, so its later declaration does not leave it null here. Ads
                            // are turned off only when the acknowledgement returns OK.
                            billingClient.acknowledgePurchase(acknowledgeParams, this.acknowledgeListener);
                        } else {
                            // Already acknowledged, proceed
                            disableAds();
                        }
                    }
                }
            }
        }
    };

    /**
     * Completes the acknowledge step started by purchaseListener; any response code other than OK
     * leaves ads on.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                disableAds(); // Unlock the purchase locally
            }
        }
    };


    /**
     * Non-cancellable dialog for typing a new note for selectedDateLabel. On save, the note is
     * stored under that label with the timestamp, and a marker for cell noteDay is added to the
     * page HTML. selectedPage, selectedYear and noteDay are read when Save is pressed, so they
     * must still describe the same day.
     */
    private void showNoteDialog(final String selectedDateLabel, final String selectedDateTimestamp, final String detailLine) {

        LayoutInflater inflater = LayoutInflater.from(this);

        // The layout is inflated without a parent; the dialog becomes its parent through setView.
        View editNoteView = inflater.inflate(2131492893, null);

        final EditText editNote = (EditText) editNoteView.findViewById(2131296452);

        TextView noteSubtitle = (TextView) editNoteView.findViewById(2131296451);

        // detailLine is the relative-day text, such as tomorrow or a count of days, worked out by
        // showDayDetails.
        noteSubtitle.setText(detailLine);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // Because the dialog cannot be cancelled, only its two buttons close it, and both of them
        // also show a pending interstitial.
        dialogBuilder.setTitle(getString(2131689515) + ": " + selectedDateLabel).setView(editNoteView).setCancelable(false).setPositiveButton(getString(2131689680), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String noteText = editNote.getText().toString();

                // An empty note is refused with a toast. The button press still dismisses the
                // AlertDialog, so nothing is saved and the user must open the dialog again.
                if (noteText.equals("")) {
                    Toast.makeText(getBaseContext(), getString(2131689530), Toast.LENGTH_SHORT).show();
                } else {

                    // Table row ids are 1-based, so page 0 (January) is written to row 1.
                    int monthNumber = selectedPage + 1;

                    // The marker goes right before the closing body tag. For example, with noteDay
                    // 9 the page gains <div id="note9"></div>, which is the exact text the delete
                    // action later removes.
                    String updatedPage = pageHtml.get(selectedPage).replace("</body>", "<div id=\"note" + noteDay + "\"></div></body>");

                    pageHtml.set(selectedPage, updatedPage);

                    // Only today's month in today's year gets the today dot, and only the view's
                    // copy gets it, so the dot never reaches pageHtml or the table.
                    if (currentMonth == selectedPage && currentYear == selectedYear) {

                        String dotPage = updatedPage.replace("</body>", "<div id=\"dot" + todayCellIndex + "\"></div></body>");

                        pageViews.set(selectedPage, createWebView(dotPage));
                    } else {

                        pageViews.set(selectedPage, createWebView(updatedPage));
                    }

                    // The adapter keeps PagerAdapter's default item position, so setting it again
                    // is what makes the pager take the replaced WebView; setCurrentItem then
                    // returns to the edited month.
                    viewPager.setAdapter(pagerAdapter);

                    viewPager.setCurrentItem(selectedPage);

                    CalendarActivity.this.noteText.setText(noteText);

                    // Keeps the next onPageScrolled call from rewriting the header, which still
                    // shows the day that was just edited.
                    pendingRefresh = false;

                    // The note is keyed by the full label, weekday included, so every later lookup
                    // must build the label the same way.
                    calendarStore.addNote(selectedDateLabel, noteText, selectedDateTimestamp);

                    // The HTML is written without the today dot, which matches what showYear reads
                    // back and dots again itself.
                    calendarStore.updateCodeById(monthNumber, updatedPage);

                    editButton.setVisibility(View.VISIBLE);


                    // A pending interstitial is shown only if loading has finished; otherwise the
                    // flag stays set for the next dialog close.
                    if (interstitialPending && interstitialAd != null) {
                        interstitialAd.show(CalendarActivity.this);
                        interstitialPending = false;
                    }

                }
            }
        }).setNegativeButton(getString(2131689535), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (interstitialPending && interstitialAd != null) {
                    interstitialAd.show(CalendarActivity.this);
                    interstitialPending = false;
                }
            }
        });

        Dialog noteDialog = dialogBuilder.create();

        // Asks for the soft keyboard to open together with the dialog.
        noteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        noteDialog.show();

        // The counter is shared with the review prompt in onCreate, so app launches also move it
        // toward the next multiple of five. Example: a count of 9 becomes 10 here, and 10 % 5 ==
        // 0, so an ad starts loading now and is shown when a dialog closes if it has loaded by
        // then.
        if (!adsDisabled) {

            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            int appUsedCount = prefs.getInt("appUsedCount", 0);
            appUsedCount++;

            // Save updated count
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appUsedCount", appUsedCount);
            editor.apply();

            // Load an interstitial ad on every fifth use
            if (appUsedCount % 5 == 0) {
                loadInterstitialAd();
                interstitialPending = true;
            }
        }
    }

    /**
     * Builds a page WebView for one month's HTML, using the app's asset folder as base URL so that
     * relative references in the HTML resolve to bundled assets. Links go through DayLinkClient.
     * It is used when a single month's view is replaced after a note change.
     */
    private View createWebView(String html) {

        WebView webView = new WebView(this);
        webView.setWebViewClient(new DayLinkClient());
        webSettings = webView.getSettings();
        // Pinch zoom works without the on-screen zoom buttons, and wide viewport plus overview
        // mode fit the page's width to the screen.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        return webView;
    }

    /**
     * Same WebView setup as createWebView, but the view is appended to list. showYear calls it
     * once per month in order, so list index equals month.
     */
    private void addPageView(List<View> list, String html) {


        WebView webView = new WebView(this);
        webView.setWebViewClient(new DayLinkClient());
        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        list.add(webView);

    }

    /**
     * Runs when a day link is tapped. It turns cell noteDay of the shown month into a day, builds
     * that day's label and relative-day text, fills the header views, and offers add-note or note
     * actions through a snackbar.
     */
    private void showDayDetails() {
        Calendar cal = Calendar.getInstance();
        // The month is selectedPage, because the page index is the 0-based month.
        cal.set(selectedYear, selectedPage, 1, 0, 0, 0);
        // Cells are 1-based and the grid starts on Sunday, so the 1st sits in cell firstWeekday
        // and day = cell - (firstWeekday - 1). Example: for a month starting on Wednesday (4),
        // cell 10 is day 7.
        firstWeekday = cal.get(Calendar.DAY_OF_WEEK);
        // Turn the tapped grid cell into a day of the month
        if (firstWeekday == Calendar.SUNDAY) {
            selectedDay = noteDay;
        } else if (firstWeekday == Calendar.MONDAY) {
            selectedDay = noteDay - 1;
        } else if (firstWeekday == Calendar.TUESDAY) {
            selectedDay = noteDay - 2;
        } else if (firstWeekday == Calendar.WEDNESDAY) {
            selectedDay = noteDay - 3;
        } else if (firstWeekday == Calendar.THURSDAY) {
            selectedDay = noteDay - 4;
        } else if (firstWeekday == Calendar.FRIDAY) {
            selectedDay = noteDay - 5;
        } else if (firstWeekday == Calendar.SATURDAY) {
            selectedDay = noteDay - 6;
        }
        // A result below 1 is a leading cell. The code treats such cells as the month's last days
        // wrapped from a 35-cell grid by adding 36 - firstWeekday. Example: a month starting on
        // Saturday (7) gives 2 - 6 = -4 for cell 2, then 29 + 2 = day 31.
        if (selectedDay < 1) {
            if (firstWeekday == Calendar.SUNDAY) {
                selectedDay = 35;
            } else if (firstWeekday == Calendar.MONDAY) {
                selectedDay = 34;
            } else if (firstWeekday == Calendar.TUESDAY) {
                selectedDay = 33;
            } else if (firstWeekday == Calendar.WEDNESDAY) {
                selectedDay = 32;
            } else if (firstWeekday == Calendar.THURSDAY) {
                selectedDay = 31;
            } else if (firstWeekday == Calendar.FRIDAY) {
                selectedDay = 30;
            } else if (firstWeekday == Calendar.SATURDAY) {
                selectedDay = 29;
            }
            selectedDay += noteDay;
        }
        // The label has no leading zeros; for example, day 7 of month 3 gives 7/3/ plus the year,
        // the same form that todayDateText and the stored note keys use.
        final String selectedDateString = String.valueOf(selectedDay) + "/" + String.valueOf(selectedPage + 1) + "/" + String.valueOf(selectedYear);
        // A one-element array lets the snackbar's click listener write the value. It stays empty
        // unless parsing fails or the add action runs.
        final String[] selectedDateTimestamp = {""};
        String weekdayLabel = "";
        Date todayDate = null;
        Date selectedDate = null;
        try {
            // dateFormat keeps SimpleDateFormat's default lenient mode, so a day past the month's
            // end rolls into the next month instead of throwing; the strict check is isValidDate
            // further down.
            selectedDate = dateFormat.parse(selectedDateString);
            todayDate = dateFormat.parse(todayDateText);
            selectedDateText = selectedDateString + " (" + weekdayFormat.format(selectedDate) + ")";
            selectedMonthName = monthFormat.format(selectedDate);
        } catch (ParseException e) {
            selectedDateText = selectedDateString;
            selectedDateTimestamp[0] = String.valueOf(selectedYear) + String.valueOf(selectedPage + 1) + String.valueOf(selectedDay);
        }
        if (selectedDate != null) {
            // convert truncates toward zero. Both dates are parsed at local midnight, so the
            // difference is a whole number of days; for example, three days before today gives -3.
            long diffDays = TimeUnit.DAYS.convert(selectedDate.getTime() - todayDate.getTime(), TimeUnit.MILLISECONDS);
            int diffDaysInt = (int) diffDays;
            if (diffDaysInt > 0) {
                if (diffDaysInt == 1) {
                    weekdayLabel = getString(2131689704);
                } else {
                    weekdayLabel = String.valueOf(diffDaysInt) + " " + getString(2131689707);
                }
            } else if (diffDaysInt == 0) {
                weekdayLabel = getString(2131689705);
            } else if (diffDaysInt == -1) {
                weekdayLabel = getString(2131689719);
            } else {
                // substring(1) drops the minus sign, so -3 becomes "3" followed by the past-days
                // text.
                weekdayLabel = String.valueOf(diffDaysInt).substring(1) + " " + getString(2131689517);
            }
        }
        // The lookup uses the full label with weekday, which is the same key showNoteDialog saves
        // under.
        eventTitle = calendarStore.getNoteByDate(selectedDateText);
        Snackbar snackbar;
        if (TextUtils.isEmpty(eventTitle)) {
            // A wrapped or overflowing day that the month does not have, such as 31 in a 30-day
            // month, fails the strict check, and the tap then does nothing further.
            if (!isValidDate(selectedDateString)) {
                return;
            }
            monthText.setText(selectedMonthName);
            dayText.setText(String.valueOf(selectedDay));
            dateText.setText(selectedDateText);
            noteText.setText("");
            editButton.setVisibility(View.GONE);
            // Copies for the anonymous listener, which can capture only effectively final locals.
            final Date finalSelectedDate = selectedDate;
            final String finalWeekdayLabel = weekdayLabel;
            // The snackbar shows the relative-day text in white. Its action opens the add-note
            // dialog with the selected day's time in epoch milliseconds as the stored timestamp.
            snackbar = Snackbar.make(findViewById(2131296481), Html.fromHtml("<font color=\"#ffffff\">" + weekdayLabel + "</font>"), Snackbar.LENGTH_LONG).setAction(getString(2131689515), new View.OnClickListener() {


                public void onClick(View v) {
                    long selectedTime = finalSelectedDate.getTime();
                    selectedDateTimestamp[0] = String.valueOf(selectedTime);
                    showNoteDialog(selectedDateText, selectedDateTimestamp[0], finalWeekdayLabel);
                }
            });
        } else {
            monthText.setText(selectedMonthName);
            dayText.setText(String.valueOf(selectedDay));
            dateText.setText(selectedDateText);
            noteText.setText(eventTitle);
            editButton.setVisibility(View.VISIBLE);
            // When a note already exists, the snackbar action opens the note's actions dialog
            // instead.
            snackbar = Snackbar.make(findViewById(2131296481), Html.fromHtml("<font color=\"#ffffff\">" + weekdayLabel + "</font>"), Snackbar.LENGTH_LONG).setAction(getString(2131689634), new View.OnClickListener() {


                public void onClick(View v) {
                    showDayActions(selectedDateText);
                }
            });
        }
        snackbar.show();
    }

    /**
     * Edits the note of selectedDateLabel in place, prefilled with eventTitle, which the caller
     * must have loaded for the same label. Only the stored note and the header text change; the
     * page HTML already carries the marker, so no page is rebuilt.
     */
    private void showEditNoteDialog(final String selectedDateLabel) {


        LayoutInflater inflater = LayoutInflater.from(this);

        View editNoteView = inflater.inflate(2131492893, null);

        final EditText editNote = (EditText) editNoteView.findViewById(2131296452);

        editNote.setText(eventTitle);

        // Places the cursor after the existing text.
        editNote.setSelection(editNote.getText().length());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getString(2131689575) + ": " + selectedDateLabel).setView(editNoteView).setCancelable(false).setPositiveButton(getString(2131689680), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String noteText = editNote.getText().toString();

                // An empty text is refused with a toast and the dialog closes unchanged; removing
                // a note goes through the delete button in showDayActions instead.
                if (noteText.equals("")) {
                    Toast.makeText(getBaseContext(), getString(2131689530), Toast.LENGTH_SHORT).show();
                } else {

                    CalendarActivity.this.noteText.setText(noteText);

                    calendarStore.updateNote(selectedDateLabel, noteText);


                    if (interstitialPending && interstitialAd != null) {
                        interstitialAd.show(CalendarActivity.this);
                        interstitialPending = false;
                    }

                }
            }
        }).setNegativeButton(getString(2131689535), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (interstitialPending && interstitialAd != null) {
                    interstitialAd.show(CalendarActivity.this);
                    interstitialPending = false;
                }
            }
        });

        Dialog noteDialog = dialogBuilder.create();

        noteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        noteDialog.show();

        // Uses the same every-fifth-use counter and the same delayed interstitial rule as
        // showNoteDialog.
        if (!adsDisabled) {

            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            int appUsedCount = prefs.getInt("appUsedCount", 0);
            appUsedCount++;

            // Save updated count
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appUsedCount", appUsedCount);
            editor.apply();

            // Load an interstitial ad on every fifth use
            if (appUsedCount % 5 == 0) {
                loadInterstitialAd();
                interstitialPending = true;  // Mark that we will show ad later
            }
        }
    }

    /**
     * The banner width in dp is the screen width in pixels divided by density; for example, 1080
     * px at density 3.0 gives 360. The adaptive anchored size then picks a height for that width
     * in the current orientation.
     */
    private AdSize buildAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Strict check of a d/M/yyyy string. Single-digit day and month still parse, while a day the
     * month lacks, such as 30/2, makes parse throw and the method return false.
     */
    public static boolean isValidDate(String dateString) {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setLenient(false); // This ensures strict validation, so September 31 is not allowed.
        try {
            sdf.parse(dateString.trim()); // Trim whitespace from input for better handling
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

    /**
     * Marks the review prompt as done once the review flow completes; the task's outcome is not
     * inspected, so the prompt is never requested again.
     */
    private static void saveRateShown(SharedPreferences.Editor prefs, Task<Void> tsk) {

        prefs.putBoolean("rateDialogShown", true);
        prefs.apply();
    }

    /**
     * Launches the Play review flow only if the ReviewInfo request succeeded. On failure nothing
     * is saved, so a later launch asks again.
     */
    private void onRateDialogResult(ReviewManager reviewManager, SharedPreferences.Editor prefs, Task<ReviewInfo> result) {

        if (result.isSuccessful()) {

            ReviewInfo reviewInfo = result.getResult();
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task -> saveRateShown(prefs, task));
        }
    }


    /**
     * Needs adView to exist, and onCreate creates it only when ads are on.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();

        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Shows the image named imageName from app storage in the image view, optionally downloading
     * it first on a background thread. onPostExecute runs on the main thread, so it may touch
     * views. A tap opens a web page with qrCode as a query value, and imageSize 1 sets the view's
     * height to 100 dp.
     */
    private void loadQrImage(final String imageName, final boolean shouldDownload, final String qrCode, final int imageSize) {

        class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (shouldDownload) {
                        // The response is copied into memory in 1 KB chunks and then written to a
                        // private file named after imageName, the same file that onPostExecute
                        // reads.
                        URL url = new URL("https://media.publisher.example/mer_img/" + imageName + ".jpg");
                        InputStream stream = new BufferedInputStream(url.openStream());
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = stream.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                        output.close();
                        stream.close();
                        byte[] imageData = output.toByteArray();
                        try (FileOutputStream fos = getApplicationContext().openFileOutput(imageName + ".jpg", MODE_PRIVATE)) {
                            fos.write(imageData);
                        }
                    }
                } catch (Exception e) {
                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("savedImg", "");
                    prefsEditor.apply();
                }
                return null;
            }


            protected void onPostExecute(Void result) {
                File imageFile = new File(getApplicationContext().getFilesDir(), imageName + ".jpg");
                // decodeFile returns null when the file is missing or cannot be decoded; the view
                // is then made visible with no bitmap.
                Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                ImageView myImage = (ImageView) findViewById(2131296415);
                if (imageSize == 1) {
                    // Converts 100 dp to pixels for the current screen density.
                    myImage.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
                }
                myImage.setVisibility(View.VISIBLE);
                myImage.setImageBitmap(myBitmap);
                myImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse("https://media.publisher.example/click.php?qr=" + qrCode));
                        startActivity(i);
                    }
                });
                super.onPostExecute(result);
            }
        }

        new ImageDownloadTask().execute();
    }

    /**
     * Shows the stored note for the label, or a placeholder string, and shows the edit button only
     * when a note exists.
     */
    private void updateSelectedDate(String selectedDateLabel) {


        String savedNote = calendarStore.getNoteByDate(selectedDateLabel);

        if (TextUtils.isEmpty(savedNote)) {
            noteText.setText(getString(2131689616));
            editButton.setVisibility(View.GONE);
        } else {
            noteText.setText(savedNote);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the header in step with the pager. A page change shows the 1st of the new month, or
     * today on today's month of this year. A drag that overshoots the first or last page moves
     * between the two years or opens the year picker.
     */
    private void setupPageListener() {
        scrollState = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {

                // After any selection both fields are equal, which onPageScrollStateChanged relies
                // on to see that no new page was reached.
                previousPage = position;

                selectedPage = viewPager.getCurrentItem();
            }

            // Called many times during every scroll. While pendingRefresh is false, the first call
            // only re-arms it and returns (on today's month it just returns), so the header is
            // left alone right after a note change; later calls rewrite it each time.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                String selectedDateString;
                // Today's month in another year is handled like any other month; it is only kept
                // apart from the today branch below.
                if (currentMonth == selectedPage && currentYear != selectedYear) {
                    if (pendingRefresh) {
                        selectedDateString = "1/" + (selectedPage + 1) + "/" + selectedYear;
                        try {


                            Date selectedDate = dateFormat.parse(selectedDateString);


                            selectedDateText = selectedDateString + " (" + weekdayFormat.format(selectedDate) + ")";


                            selectedMonthName = monthFormat.format(selectedDate);
                        } catch (ParseException e) {


                            selectedDateText = selectedDateString;
                        }
                    } else {

                        pendingRefresh = true;

                        return;
                    }
                } else if (currentMonth == selectedPage) {
                    if (pendingRefresh) {

                        // Built in the same label form as onCreate, so the note lookup matches the
                        // stored key.
                        selectedDateString = todayDay + "/" + (currentMonth + 1) + "/" + currentYear + " (" + todayWeekdayName + ")";

                        monthText.setText(todayMonthName);

                        dayText.setText(String.valueOf(todayDay));

                        dateText.setText(selectedDateString);

                        updateSelectedDate(selectedDateString);
                        noteDay = todayCellIndex;

                        return;
                    } else {

                        return;
                    }
                } else if (pendingRefresh) {
                    selectedDateString = "1/" + (selectedPage + 1) + "/" + selectedYear;
                    try {


                        Date selectedDate = dateFormat.parse(selectedDateString);


                        selectedDateText = selectedDateString + " (" + weekdayFormat.format(selectedDate) + ")";


                        selectedMonthName = monthFormat.format(selectedDate);
                    } catch (ParseException e) {


                        selectedDateText = selectedDateString;
                    }
                } else {

                    pendingRefresh = true;

                    return;
                }
                monthText.setText(selectedMonthName);

                dayText.setText("1");

                dateText.setText(selectedDateText);

                updateSelectedDate(selectedDateText);
                // The 1st's grid cell is its weekday (Sunday = 1), so a note added or deleted from here marks it.
                Calendar firstDay = Calendar.getInstance();
                firstDay.set(selectedYear, selectedPage, 1);
                noteDay = firstDay.get(Calendar.DAY_OF_WEEK);

                pendingRefresh = true;
            }

            // States 1 and 0 are dragging and idle; a drag that returns straight to idle did not
            // settle on another page. Such a drag on December of maxYear - 1 loads maxYear, on
            // January of maxYear loads maxYear - 1 at December, and anywhere else among these
            // cases opens the year picker.
            public void onPageScrollStateChanged(int state) {
                if (selectedPage == previousPage || selectedPage == 11 || selectedPage == 0) {
                    if (scrollState == 1 && state == 0) {
                        if (selectedPage == 11 && selectedYear + 1 == maxYear) {

                            showYear(maxYear, false);
                        } else if (selectedPage == 0 && selectedYear == maxYear) {

                            showYear(maxYear - 1, true);
                        } else {
                            showYearPicker();
                        }
                    }
                }

                // Stored so the next call can compare against the previous state.
                scrollState = state;
            }
        });
    }

    /**
     * Loads the twelve pages of year from the table named "year" followed by the year, and
     * rebuilds every page view, dotting today's cell on today's month of today's year. Only
     * maxYear and maxYear - 1 are loaded; any other year gets a dialog that points to the app's
     * store page.
     */
    private void showYear(int year, boolean showDecember) {


        selectedYear = year;


        // Read by the today menu item to decide between moving pages and reloading the current
        // year.
        if (selectedYear != currentYear) {
            yearChanged = true;
        } else {
            yearChanged = false;
        }


        if (selectedYear == maxYear || selectedYear == maxYear - 1) {

            String name = "year" + String.valueOf(year);

            calendarStore.setTableName(name);


            // From here on, index m of this list is treated as month m.
            pageHtml = calendarStore.listTableRows();


            pageViews = new ArrayList<>();
            String dotHtml;


            // Always today's month, whatever year is being loaded, so todayCellIndex is today's
            // cell in the current month.
            calendar.set(currentYear, currentMonth, 1, 0, 0, 0);


            firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);


            // Sunday is 1, so both branches compute todayDay + firstWeekday - 1.
            if (firstWeekday == Calendar.SUNDAY) {


                todayCellIndex = todayDay;
            } else {


                todayCellIndex = (todayDay + firstWeekday) - 1;
            }


            // The grid has 35 cells, so late days that overflow wrap into the first row. Example:
            // a month starting on Friday (6) puts day 31 at 36, which becomes cell 1.
            if (todayCellIndex > 35) {


                todayCellIndex -= 35;
            }


            for (int m = 0; m < 12; m++) {


                if (m == currentMonth && selectedYear == currentYear) {


                    dotHtml = pageHtml.get(currentMonth).replace("</body>", "<div id=\"dot" + todayCellIndex + "\"></div></body>");

                    addPageView(pageViews, dotHtml);
                } else {


                    addPageView(pageViews, pageHtml.get(m));
                }
            }


            // Setting the adapter again makes the pager take the new pageViews list.
            viewPager.setAdapter(pagerAdapter);


            // With showDecember false and a year other than the current one, no page is chosen
            // here.
            if (showDecember) {


                viewPager.setCurrentItem(11);
            } else if (selectedYear == currentYear) {


                viewPager.setCurrentItem(currentMonth);
            }


            // Read back from the pager so that selectedPage matches the visible month even when no
            // page was chosen above.
            selectedPage = viewPager.getCurrentItem();


            ((TextView) findViewById(2131296392)).setText(2131689717);
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);


            // The dialog cannot be cancelled, and its button opens the app's store listing. The
            // loaded pages stay as they were; only selectedYear and yearChanged have changed.
            builder.setMessage(getString(2131689709)).setPositiveButton(getString(2131689631), new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.calendar"));

                    startActivity(intent);
                }
            }).setCancelable(false);


            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Shows twelve month buttons, and the i-th view added to the list moves the pager to page i
     * (month i) and closes the dialog. The listeners are set after show, which works because the
     * views already exist from inflation.
     */
    private void showMonthPicker() {
        // Inflate the custom layout for the month picker
        View monthPickerView = LayoutInflater.from(this).inflate(2131492936, null);

        // Find month buttons in the custom layout
        TextView month1 = monthPickerView.findViewById(2131296420);
        TextView month2 = monthPickerView.findViewById(2131296393);
        TextView month3 = monthPickerView.findViewById(2131296432);
        TextView month4 = monthPickerView.findViewById(2131296324);
        TextView month5 = monthPickerView.findViewById(2131296434);
        TextView month6 = monthPickerView.findViewById(2131296422);
        TextView month7 = monthPickerView.findViewById(2131296421);
        TextView month8 = monthPickerView.findViewById(2131296326);
        TextView month9 = monthPickerView.findViewById(2131296509);
        TextView month10 = monthPickerView.findViewById(2131296462);
        TextView month11 = monthPickerView.findViewById(2131296461);
        TextView month12 = monthPickerView.findViewById(2131296372);

        // Create the AlertDialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(2131689692)).setView(monthPickerView).create();

        // Show the dialog
        alertDialog.show();

        // List of TextViews for month buttons
        List<TextView> months = new ArrayList<>();
        months.add(month1);
        months.add(month2);
        months.add(month3);
        months.add(month4);
        months.add(month5);
        months.add(month6);
        months.add(month7);
        months.add(month8);
        months.add(month9);
        months.add(month10);
        months.add(month11);
        months.add(month12);

        // Set click listeners for each month button
        for (int i = 0; i < 12; i++) {
            final int index = i;
            months.get(index).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    viewPager.setCurrentItem(index);

                    alertDialog.dismiss();
                }


            });
        }

    }

    /**
     * Starts an asynchronous load whose result lands in interstitialAd; the dialog handlers check
     * that field for null before showing.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(CalendarActivity.this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {

                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    // Cleared as soon as the ad shows, so each loaded ad is shown at most once.
                    @Override
                    public void onAdShowedFullScreenContent() {

                        interstitialAd = null;
                    }

                });
            }
        });
    }


    /**
     * Offers maxYear and maxYear - 1, each of which loads that year through showYear, plus a
     * button that opens an external web page.
     */
    private void showYearPicker() {

        View yearPickerView = LayoutInflater.from(this).inflate(2131492937, null);

        TextView currentYearBtn = (TextView) yearPickerView.findViewById(2131296465);
        TextView previousYearBtn = (TextView) yearPickerView.findViewById(2131296464);
        TextView calendarBtn = (TextView) yearPickerView.findViewById(2131296463);


        currentYearBtn.setText(String.valueOf(maxYear));

        previousYearBtn.setText(String.valueOf(maxYear - 1));

        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(2131689699)).setView(yearPickerView).create();

        alertDialog.show();

        // Runs however the dialog closes, including after a year button's own dismiss call.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {

                ((TextView) findViewById(2131296392)).setText(2131689717);
            }
        });

        currentYearBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                showYear(maxYear, false);

                alertDialog.dismiss();
            }
        });

        previousYearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showYear(maxYear - 1, false);

                alertDialog.dismiss();
            }
        });


        calendarBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.publisher.example/malaysia-calendar/"));

                startActivity(intent);

                alertDialog.dismiss();
            }
        });
    }









    /**
     * Dialog for a day that has a note: it shows the label, eventTitle and the relative-day text,
     * and offers adding an event to a calendar app, deleting the note or editing it.
     * selectedDateLabel must be a d/M/yyyy (Weekday) label, and eventTitle must already hold its
     * note.
     */
    private void showDayActions(final String selectedDateLabel) {

        View dialogView = LayoutInflater.from(this).inflate(2131492919, null);

        ImageView closeDialog = (ImageView) dialogView.findViewById(2131296353);

        TextView dateLabel = (TextView) dialogView.findViewById(2131296455);

        TextView detailLabel = (TextView) dialogView.findViewById(2131296451);

        TextView noteLabel = (TextView) dialogView.findViewById(2131296450);

        dateLabel.setText(selectedDateLabel);

        noteLabel.setText(eventTitle);

        Date selectedDate = null;
        Date todayDate = null;

        try {
            // Only the part before the first space is parsed, which is the date without the
            // weekday.
            selectedDate = dateFormat.parse(selectedDateLabel.split(" ")[0]);
            todayDate = dateFormat.parse(todayDateText);
        } catch (ParseException e) {

        }

        String durationText = "";

        if (selectedDate != null) {

            // Same whole-day difference and wording as in showDayDetails.
            long diffDays = TimeUnit.DAYS.convert(selectedDate.getTime() - todayDate.getTime(), TimeUnit.MILLISECONDS);

            int actualDays = (int) diffDays;

            if (actualDays > 0) {
                if (actualDays == 1) {
                    durationText = getString(2131689704);
                } else {
                    durationText = String.valueOf(actualDays) + " " + getString(2131689707);
                }
            } else if (actualDays == 0) {
                durationText = getString(2131689705);
            } else if (actualDays == -1) {
                durationText = getString(2131689719);
            } else {
                durationText = String.valueOf(actualDays).substring(1) + " " + getString(2131689517);
            }
        }

        detailLabel.setText(durationText);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setNeutralButton(getString(2131689651), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {

                // An EDIT intent with the event item type lets a calendar app create an event;
                // beginTime and endTime are epoch milliseconds.
                Intent calendarIntent = new Intent("android.intent.action.EDIT");

                calendarIntent.setType("vnd.android.cursor.item/event");

                // Drops the weekday part and splits day, month and year. For example, 7/3 followed
                // by the year gives parts 7, 3 and the year, and month 3 is passed as 2 because
                // Calendar months start at 0.
                String[] dateParts = selectedDateLabel.split(" \\(")[0].split("/");
                Calendar eventCal = Calendar.getInstance();
                // The event runs from 8:00 to 9:00 local time on that day; set leaves seconds and
                // milliseconds as they were in the current time.
                eventCal.set(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]), 8, 0);

                calendarIntent.putExtra("beginTime", eventCal.getTimeInMillis());


                calendarIntent.putExtra("endTime", eventCal.getTimeInMillis() + 60 * 60 * 1000);


                calendarIntent.putExtra("title", eventTitle);

                startActivity(calendarIntent);
            }
        }).setNegativeButton(getString(2131689569), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(CalendarActivity.this);

                deleteDialog.setMessage(getString(2131689561)).setPositiveButton(getString(2131689718), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {


                        int monthNumber = selectedPage + 1;


                        // Removes exactly the marker that showNoteDialog added for cell noteDay.
                        // If noteDay points at another cell, nothing matches and the page stays
                        // unchanged, while the stored note is still deleted.
                        String updatedPage = pageHtml.get(selectedPage).replace("<div id=\"note" + noteDay + "\"></div>", "");

                        pageHtml.set(selectedPage, updatedPage);


                        if (currentMonth == selectedPage && currentYear == selectedYear) {


                            // Same rule as when adding a note: the today dot goes only on the
                            // view's copy of today's month.
                            String dotPage = updatedPage.replace("</body>", "<div id=\"dot" + todayCellIndex + "\"></div></body>");

                            pageViews.set(selectedPage, createWebView(dotPage));
                        } else {


                            pageViews.set(selectedPage, createWebView(updatedPage));
                        }


                        viewPager.setAdapter(pagerAdapter);


                        viewPager.setCurrentItem(selectedPage);


                        noteText.setText("");


                        // Keeps the header from being reset by the next scroll callback after the
                        // pager is rebuilt.
                        pendingRefresh = false;


                        // The HTML is stored first and the note deleted after, both keyed as in
                        // showNoteDialog: row id month + 1, and the full label.
                        calendarStore.updateCodeById(monthNumber, updatedPage);

                        calendarStore.deleteNote(selectedDateLabel);


                        editButton.setVisibility(View.GONE);
                    }
                }).setNegativeButton(getString(2131689615), new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


                deleteDialog.show();
            }
        }).setPositiveButton(getString(2131689574), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {

                showEditNoteDialog(selectedDateLabel);
            }
        }).create();

        dialog.show();

        // The close icon is the only way this dialog shows a pending interstitial; its three
        // buttons do not.
        closeDialog.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                dialog.dismiss();

                if (interstitialPending && interstitialAd != null) {
                    interstitialAd.show(CalendarActivity.this);
                    interstitialPending = false;
                }
            }
        });
    }

    /**
     * Hides the banner area and stores three flags; "isSub" also makes the next onCreate run the
     * subscription check.
     */
    private void disableAds() {
        adContainer.setVisibility(View.GONE);
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putBoolean("isAdsDisabled", true);
        editor.putBoolean("proWidget", true);
        editor.putBoolean("isSub", true);
        editor.apply();
    }


    /**
     * Order matters here. showYear must run before noteDay is taken from todayCellIndex, which
     * showYear computes, and the pager listener is added after that first showYear.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492916);
        calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        // These formats use the default locale, so weekday and month names follow the device
        // language.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        weekdayFormat = new SimpleDateFormat("EEEE");
        Date now = new Date();
        todayWeekdayName = weekdayFormat.format(now);
        int actualMonth = currentMonth + 1;
        toolbar = (Toolbar) findViewById(2131296561);
        setSupportActionBar(toolbar);

        // Shared prefs
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        boolean penAdsShown = prefs.getBoolean("penAdsShown", false);
        ImageView penAd = findViewById(2131296470);
        ImageView closePenAds = findViewById(2131296352);
        // Shown until its close button is tapped once. The image and the click target depend on
        // the device language.
        if (!penAdsShown && !adsDisabled) {
            String language = Locale.getDefault().getLanguage();
            if (language.equals("zh")) {
                penAd.setImageResource(2131230896);
            } else {
                penAd.setImageResource(2131230897);
            }

            penAd.setVisibility(View.VISIBLE);
            closePenAds.setVisibility(View.VISIBLE);

            penAd.setOnClickListener(v -> {
                String clickLanguage = Locale.getDefault().getLanguage();
                Intent intent = new Intent("android.intent.action.VIEW");
                if (clickLanguage.equals("zh")) {
                    intent.setData(Uri.parse("https://www.dictionary-maker.example/dictionary-pen/"));
                } else if (clickLanguage.equals("ms")) {
                    intent.setData(Uri.parse("https://vt.tiktok.com/ZSY3vqSrP/"));
                } else {
                    intent.setData(Uri.parse("https://shope.ee/1fsAohdQjN"));
                }

                startActivity(intent);
            });

        // The close listener is set only inside this branch, so the close button gets no listener
        // when the ad is not shown.
        closePenAds.setOnClickListener(v -> {
                penAd.setVisibility(View.GONE);
                closePenAds.setVisibility(View.GONE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("penAdsShown", true);
                editor.apply();
        });
        }

        boolean videoShown = prefs.getBoolean("videoShown", false);
        // The card stays visible on every launch until it is tapped once.
        if (!videoShown) {
            TextView vid = findViewById(2131296556);


            CardView videoCardView = (CardView) findViewById(2131296557);

            videoCardView.setVisibility(View.VISIBLE);

            // Set a click listener to the CardView
            videoCardView.setOnClickListener(v -> {
                videoCardView.setVisibility(View.GONE); // Hide the CardView
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("videoShown", true);
                editor.apply();
            });
            String videolink = getString(2131689702);
            vid.setText(videolink);
        }

        // The initialization result is ignored, and the banner load below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {


            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        MobileAds.setAppMuted(true);


        adContainer = (FrameLayout) findViewById(2131296320);

        if (adsDisabled) {

            adContainer.setVisibility(View.GONE);
        } else {

            adView = new AdView(CalendarActivity.this);

            adView.setAdUnitId(getString(2131689512));

            adContainer.addView(adView);


            loadBannerAd();

            // finish() does not end onCreate; the rest of this method still runs before the
            // activity closes.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                // Without Google Play services, switch to HwActivity
                Intent huaweiIntent = new Intent(this, HwActivity.class);
                startActivity(huaweiIntent);
                finish();
            }



        }

        viewPager = (ViewPager) findViewById(2131296576);


        boolean hideComAd = prefs.getBoolean("hideComAd", false);


        String savedImg = prefs.getString("savedImg", "");

        // "hideComAd" turns off both the stored image and the qrCode layout switch.
        if (!hideComAd) {

            qrCode = prefs.getString("qr", "");


            if (!TextUtils.isEmpty(savedImg)) {

                int imgSize = prefs.getInt("imgSize", 0);

                // Passing false only shows the stored file; no download happens here.
                loadQrImage(savedImg, false, qrCode, imgSize);
            }


            if (!TextUtils.isEmpty(qrCode)) {

                // A non-empty qrCode switches to the second ViewPager in the layout; only the
                // chosen one is made visible and wired up below.
                viewPager = (ViewPager) findViewById(2131296577);
            }
        }


        viewPager.setVisibility(View.VISIBLE);


        CalendarDbHelper calendarDb = new CalendarDbHelper(getBaseContext());

        calendarStore = new NotesDatabase(calendarDb);


        pagerAdapter = new CalendarPagerAdapter();


        // Loads the current year; for a year other than maxYear or maxYear - 1 this shows the
        // store dialog instead.
        showYear(currentYear, false);


        RelativeLayout todayLayout = (RelativeLayout) findViewById(2131296453);


        monthText = (TextView) findViewById(2131296370);
        dayText = (TextView) findViewById(2131296367);

        noteText = (TextView) findViewById(2131296457);
        dateText = (TextView) findViewById(2131296366);
        editButton = (ImageButton) findViewById(2131296383);


        monthFormat = new SimpleDateFormat("MMM");


        todayMonthName = monthFormat.format(now);


        // The reference for every relative-day text, in the same unpadded form as the labels.
        todayDateText = todayDay + "/" + actualMonth + "/" + currentYear;


        String todayLabel = todayDay + "/" + actualMonth + "/" + currentYear + " (" + todayWeekdayName + ")";


        monthText.setText(todayMonthName);
        dayText.setText(String.valueOf(todayDay));
        dateText.setText(todayLabel);


        updateSelectedDate(todayLabel);
        // A note added or deleted from the today area marks today's cell.
        noteDay = todayCellIndex;


        // The today area and the edit button both look the note up again from the header's date
        // text, so they act on whatever day the header currently shows.
        todayLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                String selectedDate = dateText.getText().toString();

                eventTitle = calendarStore.getNoteByDate(selectedDate);


                // Nothing happens when the shown day has no note.
                if (!TextUtils.isEmpty(eventTitle)) {

                    showDayActions(selectedDate);


                    editButton.setVisibility(View.VISIBLE);
                }
            }
        });


        editButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                String selectedDate = dateText.getText().toString();

                eventTitle = calendarStore.getNoteByDate(selectedDate);


                if (!TextUtils.isEmpty(eventTitle)) {

                    showDayActions(selectedDate);
                }
            }
        });


        setupPageListener();


        FloatingActionButton yearFab = (FloatingActionButton) findViewById(2131296391);

        yearFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Show custom year picker dialog
                showYearPicker();
            }
        });


        // Only a device marked as subscribed checks its subscriptions. If the query finds none,
        // the flags are reset and a dialog restarts the activity in a fresh task, so onCreate runs
        // again with ads on.
        if (prefs.getBoolean("isSub", false)) {
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(purchaseListener)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build(), new PurchasesResponseListener() {

                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                                if (purchases.isEmpty()) {

                                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();

                                    editor.putBoolean("isAdsDisabled", false);
                                    editor.putBoolean("proWidget", false);
                                    editor.putBoolean("isSub", false);
                                    editor.apply();

                                    new AlertDialog.Builder(CalendarActivity.this).setTitle(getString(2131689696)).setMessage(getString(2131689695)).setPositiveButton("OK", new DialogInterface.OnClickListener() {


                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent refreshIntent = new Intent(CalendarActivity.this, CalendarActivity.class);

                                            // Clearing the task drops this activity, so the
                                            // restarted one rereads the reset preferences.
                                            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            startActivity(refreshIntent);
                                        }
                                    }).setCancelable(false).create().show();


                                }
                            }
                        });
                    }
                }

                public void onBillingServiceDisconnected() {

                }
            });
        }

        // A non-empty qrCode hides the pen ad even when it was just shown above.
        if (!TextUtils.isEmpty(qrCode)) {

            penAd.setVisibility(View.GONE);
            closePenAds.setVisibility(View.GONE);
        }


        // Each launch before the review has been shown adds one to the same counter that the note
        // dialogs use.
        boolean rated = prefs.getBoolean("rateDialogShown", false);

        if (!rated) {

            SharedPreferences.Editor editor = prefs.edit();

            // Get the current usage count (Start from 0 if not set)
            int appUsedCount = prefs.getInt("appUsedCount", 0);
            appUsedCount++;

            editor.putInt("appUsedCount", appUsedCount);
            editor.apply();

            // The request starts once the count is above two, for example on the third counted
            // launch.
            if (appUsedCount > 2) {

                ReviewManager reviewManager = ReviewManagerFactory.create(this);

                reviewManager.requestReviewFlow().addOnCompleteListener(task -> onRateDialogResult(reviewManager, editor, task));
            }

        }

        // Runs once: the flag is set at the end whatever was scheduled. Each enabled reminder
        // either asks for the notification permission on API 33 and up when it is missing, or is
        // scheduled right away; a permission granted later is handled in
        // onRequestPermissionsResult.
        boolean configured = prefs.getBoolean("reminderTwoFour", false);
        if (!configured) {

            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            String stateReminder = mySharedPreferences.getString("stateReminder", "kualalumpur");

            boolean runHolidayReminder = mySharedPreferences.getBoolean("holidayrem", false);
            boolean runPaydayReminder = mySharedPreferences.getBoolean("gajirem", false);
            boolean runPensionReminder = mySharedPreferences.getBoolean("pencenrem", false);
            boolean runLunarReminder = mySharedPreferences.getBoolean("chuyirem", false);

            // Hour and day are stored as strings; Integer.parseInt throws NumberFormatException on
            // a non-numeric value.
            int reminderHour = Integer.parseInt(mySharedPreferences.getString("reminderHour", "8"));
            int reminderDay = Integer.parseInt(mySharedPreferences.getString("reminderDay", "1"));

            ReminderScheduler reminderScheduler = new ReminderScheduler(getBaseContext());



            if (runHolidayReminder) {

                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                } else {

                    reminderScheduler.scheduleEventAlarms(stateReminder, reminderHour, reminderDay);
                }
            }

            if (runPaydayReminder) {

                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                } else {

                    reminderScheduler.schedulePaydayAlarms(reminderHour, reminderDay);
                }
            }

            if (runPensionReminder) {

                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                } else {

                    reminderScheduler.schedulePensionAlarms(reminderHour, reminderDay);
                }
            }

            if (runLunarReminder) {

                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                } else {

                    reminderScheduler.scheduleLunarAlarms(reminderHour, reminderDay);
                }
            }


            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("reminderTwoFour", true);
            editor.apply();
        }
    }


    /**
     * Every notification request in onCreate uses request code 1, and only the first result entry
     * is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first start asks for the notification permission; once it is granted, the reminders it left out are
        // scheduled as after a restart.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new AlertReceiver().onReceive(getBaseContext(), new Intent("android.intent.action.BOOT_COMPLETED"));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558400, menu);
        return true;
    }


    /**
     * Handles three menu items: a help page from assets in a language-specific version, a jump
     * back to today, and settings.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == 2131296456) {

            intent = new Intent(CalendarActivity.this, WebActivity.class);
            String languageCode = Locale.getDefault().getLanguage();
            if (languageCode.equals("zh")) {
                intent.putExtra("url", "file:///android_asset/index_zh.html");
                startActivity(intent);
            } else {
                intent.putExtra("url", "file:///android_asset/index.html");
                startActivity(intent);
            }
        } else if (itemId == 2131296313) {

            // Without a year change, today's month is already loaded, so moving the pager and
            // resetting the header and noteDay is enough; otherwise the current year is reloaded.
            if (!yearChanged) {
                viewPager.setCurrentItem(currentMonth);

                // Show today's date info
                String todayLabel = todayDay + "/" + (currentMonth + 1) + "/" + currentYear + " (" + todayWeekdayName + ")";

                monthText.setText(todayMonthName);
                dayText.setText(String.valueOf(todayDay));
                dateText.setText(todayLabel);
                updateSelectedDate(todayLabel);
                noteDay = todayCellIndex;
            } else {

                showYear(currentYear, false);
            }

            // showYear has set calendar to the 1st of today's month, so this is the name of
            // today's month.
            String monthLong = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            Toast.makeText(getApplicationContext(), getString(2131689706) + " " + todayDay + " " + monthLong, Toast.LENGTH_SHORT).show();
        } else if (itemId == 2131296347) {

            // Open settings
            intent = new Intent("android.intent.action.CHOOSER");
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
        }

        // Always returns the superclass result, even for items handled here.
        return super.onOptionsItemSelected(item);
    }


    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Serves the views in pageViews directly, and each page's key object is its own view, so
     * isViewFromObject is an identity check. It keeps the default item position, which is why
     * changed views are shown by setting the adapter again.
     */
    private class CalendarPagerAdapter extends PagerAdapter {


        public int getCount() {
            return pageViews.size();
        }


        public boolean isViewFromObject(View collection, Object view) {
            return collection == view;
        }


        public void startUpdate(View container) {
        }


        /**
         * Adds the stored view to the pager and returns that same view as the page key.
         */
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(pageViews.get(position), 0);


            return pageViews.get(position);
        }


        /**
         * Removes the view from the pager only; it stays in pageViews and is added again when the
         * page comes back.
         */
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(pageViews.get(position));
        }


        public void finishUpdate(View container) {
        }



        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        /**
         * Returns null, so no pager state is saved.
         */
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Routes links clicked in the month pages by prefix, checked in the order shown; anything
     * unmatched loads inside the WebView itself.
     */
    public class DayLinkClient extends WebViewClient {


        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            if (url.startsWith("http")) {
                Intent intentUrl = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intentUrl);
                return true;
            } else if (url.startsWith("day")) {
                // The text after the first four characters is the cell number; for example, day:12
                // gives cell 12. parseInt throws on anything that is not digits.
                String dayValue = url.substring(4);
                noteDay = Integer.parseInt(dayValue);
                showDayDetails();
                return true;
            } else if (url.startsWith("select")) {
                showMonthPicker();
                return true;
            } else if (url.startsWith("next")) {
                // "next" and "pre" load maxYear and maxYear - 1 through showYear, the same as the
                // year picker's two buttons.
                showYear(maxYear, false);
                return true;
            } else if (url.startsWith("pre")) {
                showYear(maxYear - 1, false);
                return true;
            } else if (url.startsWith("czod:")) {
                Intent intent = new Intent(CalendarActivity.this, CzodActivity.class);
                startActivity(intent);
                return true;
            }


            // An unmatched link is loaded by this WebView itself.
            view.loadUrl(url);
            return false;
        }
    }
}
