/*
 * Robolectric tests that drive CalendarActivity as a user would. Month pages are WebViews whose
 * links are handed straight to their client, dialogs are taken as the latest one shown, and
 * outcomes are read from views, the notes database, shared preferences, started intents and the
 * shadow alarm manager. Every action is followed by idling the main looper, so work the activity
 * posts has finished before an assertion runs. start builds a fresh activity over the same
 * application storage, so tests that start twice check what persists between launches.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.calendar.CalendarDbHelper;
import app.calendar.NotesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** The calendar screen on 15 June 2025, a Sunday (the tests' day), with Play services standing in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class CalendarActivityTest {

    public static SharedPreferences prefs() {
        // The application's private preferences file of this name, where tests seed and then read
        // the screen's counters and flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public static void idle() {
        // Runs every task queued on the main looper, so page loads, dialogs and callbacks the
        // activity posts are done before the next step reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CalendarActivity start() {
        // setup takes the activity through create, start, resume and becoming visible; the idle
        // after it lets posted page loads finish.
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        idle();
        return activity;
    }

    static String text(CalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ViewPager pager(CalendarActivity activity) {
        return activity.findViewById(R.id.calendar_pager);
    }

    @SuppressWarnings("unchecked")
    static WebView page(CalendarActivity activity, int month) throws Exception {
        // The page list is private, so reflection reads the field by name; the index is the month,
        // 0 for January, and renaming the field breaks every page helper.
        Field pages = CalendarActivity.class.getDeclaredField("pageViews");
        pages.setAccessible(true);
        return (WebView) ((List<View>) pages.get(activity)).get(month);
    }

    static String html(CalendarActivity activity, int month) throws Exception {
        // The HTML last loaded with a base URL; assertions search it as plain text, so they depend
        // on exact markup such as element ids and their order.
        return shadowOf(page(activity, month)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a link of a month page, as the page's WebView hands it to its client. */
    static void tap(CalendarActivity activity, int month, String url) throws Exception {
        WebView page = page(activity, month);
        // The client must claim the URL by returning true, so the test fails if the activity lets
        // the WebView load a link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        idle();
    }

    static TextView snackbarText(CalendarActivity activity) {
        return activity.findViewById(R.id.snackbar_text);
    }

    static AlertDialog latestDialog() {
        // Only the last shown dialog is reachable, so each helper fetches it right after the
        // action that opened it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static NotesDatabase notes() {
        // A new helper on the same application context reads the database the activity wrote.
        return new NotesDatabase(new CalendarDbHelper(RuntimeEnvironment.getApplication()));
    }

    /** Taps a day and adds a note through the snackbar's action and the note dialog. */
    static void addNote(CalendarActivity activity, int month, int cell, String note) throws Exception {
        // The number after day: is a grid cell, not a day of the month; for a month whose 1st is
        // on a Sunday, as on the June page, the two coincide.
        tap(activity, month, "day:" + cell);
        // On a day without a note the snackbar action opens the note input dialog.
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.note_input)).setText(note);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void showsTheYearsMonthPagesWithTodayMarked() throws Exception {
        CalendarActivity activity = start();
        // Twelve pages for the loaded year, and the current item is today's month index.
        assertEquals(12, pager(activity).getAdapter().getCount());
        assertEquals(Calendar.JUNE, pager(activity).getCurrentItem());
        assertTrue(html(activity, 0).contains("m251.jpeg"));
        // Today's dot is the last element of its month's body, and no other month page carries a
        // dot.
        assertTrue(html(activity, 5).contains("<div id=\"dot15\"></div></body>"));
        assertFalse(html(activity, 6).contains("id=\"dot"));
        assertEquals("Jun", text(activity, R.id.month_text));
        assertEquals("15", text(activity, R.id.day_text));
        // The date text is day/month/year with no zero padding, then the weekday in brackets.
        assertEquals("15/6/2025 (Sunday)", text(activity, R.id.date_text));
        assertEquals(activity.getString(R.string.cal_no_note), text(activity, R.id.note_text));
    }

    @Test
    public void aTappedDayShowsItsDateAndHowFarAwayItIs() throws Exception {
        CalendarActivity activity = start();
        // The snackbar counts days from today: three ahead reads as days later, one ahead
        // Tomorrow, zero Today, one behind Yesterday, and the 1st, fourteen behind the 15th, as
        // days ago.
        tap(activity, 5, "day:18");
        assertEquals("18/6/2025 (Wednesday)", text(activity, R.id.date_text));
        assertEquals("18", text(activity, R.id.day_text));
        assertEquals("3 days later", snackbarText(activity).getText().toString());
        tap(activity, 5, "day:16");
        assertEquals("Tomorrow", snackbarText(activity).getText().toString());
        tap(activity, 5, "day:15");
        assertEquals("Today", snackbarText(activity).getText().toString());
        tap(activity, 5, "day:14");
        assertEquals("Yesterday", snackbarText(activity).getText().toString());
        tap(activity, 5, "day:1");
        assertEquals("14 days ago", snackbarText(activity).getText().toString());
    }

    @Test
    public void cellsMapToDaysByTheMonthsFirstWeekday() throws Exception {
        CalendarActivity activity = start();
        // Cell 35 would be the 35th, past the month's 30 days, so the tap is ignored and the date
        // text keeps today.
        tap(activity, 5, "day:35"); // June has 30 days: nothing happens
        assertEquals("15/6/2025 (Sunday)", text(activity, R.id.date_text));
        pager(activity).setCurrentItem(Calendar.NOVEMBER); // begins on a Saturday
        idle();
        // With the 1st on a Saturday it sits in cell 7, so day equals cell minus 6; the 30th would
        // land in cell 36, one past the 35 cells of five rows, and wraps to cell 1.
        tap(activity, 10, "day:7");
        assertEquals("1/11/2025 (Saturday)", text(activity, R.id.date_text));
        tap(activity, 10, "day:1"); // the first cell holds the 30th, which doesn't fit in five rows
        assertEquals("30/11/2025 (Sunday)", text(activity, R.id.date_text));
    }

    @Test
    public void aNoteIsSavedAndMarksItsDay() throws Exception {
        CalendarActivity activity = start();
        addNote(activity, 5, 18, "Ali's birthday");
        // Notes are keyed by the full date text the screen shows.
        assertEquals("Ali's birthday", notes().getNoteByDate("18/6/2025 (Wednesday)"));
        assertEquals("Ali's birthday", text(activity, R.id.note_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_note_button).getVisibility());
        // Note marks are inserted before the today dot, so the expected string fixes that order.
        assertTrue(html(activity, 5).contains("<div id=\"note18\"></div><div id=\"dot15\"></div>"));
        NotesDatabase store = notes();
        // The year's page HTML is also stored in a table named after the year, one row per month;
        // row 5 is the sixth month, where the stored copy ends with the note mark and has no today
        // dot.
        store.setTableName("year2025");
        assertTrue(store.listTableRows().get(5).contains("<div id=\"note18\"></div></body>"));

        // The mark stays when the calendar opens again.
        CalendarActivity again = start();
        // A new activity rebuilds its pages from the stored HTML, so the mark survives.
        assertTrue(html(again, 5).contains("note18"));
    }

    @Test
    public void anEmptyNoteIsRefused() throws Exception {
        CalendarActivity activity = start();
        addNote(activity, 5, 20, "");
        // An empty note is refused with a toast and nothing is stored; getNoteByDate then returns
        // an empty string rather than null.
        assertEquals(activity.getString(R.string.cal_empty_note), ShadowToast.getTextOfLatestToast());
        assertEquals("", notes().getNoteByDate("20/6/2025 (Friday)"));
        assertFalse(html(activity, 5).contains("note20"));
    }

    @Test
    public void aDayWithANoteOffersItsActions() throws Exception {
        CalendarActivity activity = start();
        addNote(activity, 5, 18, "Dentist");
        tap(activity, 5, "day:18");
        // Once a day has a note the snackbar action changes to viewing it and opens the day's
        // actions dialog instead of the note input.
        assertEquals(activity.getString(R.string.cal_view_note), ((TextView) activity.findViewById(R.id.snackbar_action)).getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        AlertDialog actions = latestDialog();
        assertEquals("18/6/2025 (Wednesday)", ((TextView) actions.findViewById(R.id.day_date)).getText().toString());
        assertEquals("3 days later", ((TextView) actions.findViewById(R.id.day_detail)).getText().toString());
        assertEquals("Dentist", ((TextView) actions.findViewById(R.id.day_note)).getText().toString());

        // Add to the device's calendar: an event of one hour at 8:00 that day.
        click(actions, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button starts an insert-event intent whose extras use the calendar
        // provider's beginTime, endTime and title keys.
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        Calendar begin = Calendar.getInstance();
        // Converted in the default time zone, so the checks are a local hour of 8 and a span of
        // 3,600,000 ms.
        begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
        assertEquals(18, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(60 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
        assertEquals("Dentist", event.getStringExtra("title"));

        // Edit, from the edit button.
        activity.findViewById(R.id.edit_note_button).performClick();
        idle();
        // The edit button opens the same actions dialog, where the positive button opens the note
        // input again.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.note_input)).setText("Dentist at 10");
        click(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dentist at 10", notes().getNoteByDate("18/6/2025 (Wednesday)"));
        assertEquals("Dentist at 10", text(activity, R.id.note_text));

        // Close, from the today area.
        activity.findViewById(R.id.today_area).performClick();
        idle();
        // The today area opens the actions dialog too, and its close view dismisses it without any
        // dialog button.
        AlertDialog closing = latestDialog();
        closing.findViewById(R.id.close_day_actions).performClick();
        assertFalse(closing.isShowing());

        // Delete after the confirmation.
        activity.findViewById(R.id.edit_note_button).performClick();
        idle();
        // The negative button asks for confirmation first; only its positive button deletes, which
        // clears the note, removes the mark and hides the edit button.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.cal_delete_question), shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", notes().getNoteByDate("18/6/2025 (Wednesday)"));
        assertFalse(html(activity, 5).contains("note18"));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_note_button).getVisibility());
    }

    @Test
    public void theNoteDeletedFromTheTodayAreaLosesItsMark() throws Exception {
        // The first activity adds a note on today's cell; the second one starts with that note in
        // the today area.
        addNote(start(), 5, 15, "Dentist");
        CalendarActivity activity = start(); // the today area shows today's note
        deleteTheShownNote(activity, "15/6/2025 (Sunday)");
        assertFalse(html(activity, 5).contains("note15"));

        addNote(activity, 5, 15, "Dentist");
        tap(activity, 5, "day:20");
        // After another day was tapped, the today menu brings the today area back to today, and
        // deleting from there still clears today's mark.
        shadowOf(activity).clickMenuItem(R.id.today_menu);
        idle();
        deleteTheShownNote(activity, "15/6/2025 (Sunday)");
        assertFalse(html(activity, 5).contains("note15"));

        // After a swipe the today area shows the month's 1st; 1 July 2025 is a Tuesday, cell 3.
        pager(activity).setCurrentItem(Calendar.JULY, false);
        idle();
        // The note is added on the shown month's 1st; tapping day 20 and swiping away and back
        // then puts the 1st back in the today area.
        addNote(activity, 6, 3, "Dentist");
        tap(activity, 6, "day:20");
        pager(activity).setCurrentItem(Calendar.AUGUST, false);
        idle();
        pager(activity).setCurrentItem(Calendar.JULY, false);
        idle();
        assertEquals("1/7/2025 (Tuesday)", text(activity, R.id.date_text));
        deleteTheShownNote(activity, "1/7/2025 (Tuesday)");
        assertFalse(html(activity, 6).contains("note3"));
    }

    private static void deleteTheShownNote(CalendarActivity activity, String date) {
        // Edit button, then negative for delete, then positive on the confirmation; the check uses
        // the full date text as the note key.
        activity.findViewById(R.id.edit_note_button).performClick();
        idle();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", notes().getNoteByDate(date));
    }

    @Test
    public void theMonthPickerMovesThePages() throws Exception {
        CalendarActivity activity = start();
        // The select: link opens the month picker; its month views count from 1 while pager items
        // count from 0, so month_3 leads to item 2, Calendar.MARCH.
        tap(activity, 5, "select:");
        AlertDialog picker = latestDialog();
        picker.findViewById(R.id.month_3).performClick();
        idle();
        assertEquals(Calendar.MARCH, pager(activity).getCurrentItem());
        assertFalse(picker.isShowing());
    }

    @Test
    public void theYearPickerAndLinksLoadTheOtherYear() throws Exception {
        CalendarActivity activity = start();
        // The year button's picker shows the current and previous years; choosing the previous one
        // reloads every page, and that year's pages carry no today dot.
        activity.findViewById(R.id.year_fab).performClick();
        idle();
        AlertDialog picker = latestDialog();
        assertEquals("2025", ((TextView) picker.findViewById(R.id.current_year)).getText().toString());
        assertEquals("2024", ((TextView) picker.findViewById(R.id.previous_year)).getText().toString());
        picker.findViewById(R.id.previous_year).performClick();
        idle();
        assertTrue(html(activity, 0).contains("m241.jpeg"));
        assertFalse(html(activity, 5).contains("id=\"dot"));

        // The next: and pre: links load the following and preceding year, checked on the first
        // page.
        tap(activity, 0, "next:");
        assertTrue(html(activity, 0).contains("m251.jpeg"));
        tap(activity, 0, "pre:");
        assertTrue(html(activity, 0).contains("m241.jpeg"));

        // The online calendar view starts an intent for a fixed web address.
        picker.findViewById(R.id.online_calendar).performClick();
        assertEquals("https://www.publisher.example/malaysia-calendar/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipingPastTheYearsEndsLoadsTheNextOrOpensThePicker() throws Exception {
        CalendarActivity activity = start();
        ViewPager pager = pager(activity);
        pager.setCurrentItem(0);
        idle();
        // At the first page the previous year is loaded and the pager jumps to its last page,
        // index 11.
        swipeAtTheEdge(pager); // January 2025: back to December 2024
        assertTrue(html(activity, 11).contains("m2412.jpeg"));
        assertEquals(11, pager.getCurrentItem());
        // At the last page of an earlier year the following year is loaded from its first page.
        swipeAtTheEdge(pager); // December 2024: on to 2025
        assertTrue(html(activity, 0).contains("m251.jpeg"));
        pager.setCurrentItem(11);
        idle();
        swipeAtTheEdge(pager); // December 2025: the last year there is
        // Past the last page of the latest year that exists, the year picker opens instead of a
        // load.
        assertEquals(activity.getString(R.string.cal_choose_year), shadowOf(latestDialog()).getTitle().toString());
    }

    /** A drag that doesn't move the page, as at the first or last page. */
    private static void swipeAtTheEdge(ViewPager pager) {
        // A zero-pixel fake drag starts and ends a drag without moving the page, which is what the
        // activity's edge handling reacts to.
        pager.beginFakeDrag();
        pager.fakeDragBy(0);
        pager.endFakeDrag();
        idle();
    }

    @Test
    public void theMenuLeadsToTodayThePagesAndTheSettings() throws Exception {
        CalendarActivity activity = start();
        tap(activity, 5, "day:20");
        pager(activity).setCurrentItem(Calendar.AUGUST);
        shadowOf(activity).clickMenuItem(R.id.today_menu);
        idle();
        // The today menu returns the pager to today's month even after a swipe, resets the date
        // text and toasts the today string followed by day and month name.
        assertEquals(Calendar.JUNE, pager(activity).getCurrentItem());
        assertEquals("15/6/2025 (Sunday)", text(activity, R.id.date_text));
        assertEquals(activity.getString(R.string.cal_today_is) + " 15 June", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.pages_menu);
        // The pages menu starts WebActivity with the asset page address in its url extra.
        Intent pages = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals("file:///android_asset/index.html", pages.getStringExtra("url"));

        shadowOf(activity).clickMenuItem(R.id.settings_menu);
        // The settings menu starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseGetsTheChinesePagesAndPenAd() {
        CalendarActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.pages_menu);
        // Under the zh qualifier both the pages address and the pen ad drawable switch to their
        // _zh versions, and the ad's click opens a different address.
        assertEquals("file:///android_asset/index_zh.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals(R.drawable.pen_ad_zh, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.pen_ad)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.pen_ad).performClick();
        assertEquals("https://www.dictionary-maker.example/dictionary-pen/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePenAdAndTheVideoCardCloseForGood() {
        CalendarActivity activity = start();
        View penAd = activity.findViewById(R.id.pen_ad);
        // The pen ad is shown by default and its click opens a web address; its close button hides
        // it.
        assertEquals(View.VISIBLE, penAd.getVisibility());
        assertEquals(R.drawable.pen_ad, shadowOf(((android.widget.ImageView) penAd).getDrawable()).getCreatedFromResId());
        penAd.performClick();
        assertEquals("https://shope.ee/1fsAohdQjN", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.close_pen_ad).performClick();
        assertEquals(View.GONE, penAd.getVisibility());

        View video = activity.findViewById(R.id.video_card);
        // The video card shows its link text and hides itself once clicked.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(activity.getString(R.string.cal_video_link), text(activity, R.id.video_text));
        video.performClick();
        assertEquals(View.GONE, video.getVisibility());

        CalendarActivity again = start();
        // A new activity keeps both hidden, so the choice is persisted.
        assertEquals(View.GONE, again.findViewById(R.id.pen_ad).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.video_card).getVisibility());
    }

    @Test
    public void aSavedPromoImageIsShownWithItsLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes a small bitmap as promo.jpg in the app's files while the preference holds promo;
        // the qr value is appended to the click address as a query parameter.
        try (java.io.FileOutputStream out = app.openFileOutput("promo.jpg", Context.MODE_PRIVATE)) {
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs().edit().putString("savedImg", "promo").putString("qr", "q42").commit();
        CalendarActivity activity = start();
        View promo = activity.findViewById(R.id.promo_image);
        assertEquals(View.VISIBLE, promo.getVisibility());
        promo.performClick();
        assertEquals("https://media.publisher.example/click.php?qr=q42", shadowOf(activity).getNextStartedActivity().getDataString());
        // With the saved promo shown, the promo pager area appears and the pen ad is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_pager_promo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pen_ad).getVisibility());
    }

    @Test
    public void theReviewRequestFailsWithoutAPlayStoreAndTheScreenGoesOn() {
        prefs().edit().putInt("appUsedCount", 2).commit();
        CalendarActivity activity = start();
        // Each start raises the use counter by one, here from 2 to 3; with no store to answer, the
        // review request fails, the shown flag stays false and the activity is not finishing.
        assertEquals(3, prefs().getInt("appUsedCount", 0));
        assertFalse(prefs().getBoolean("rateDialogShown", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBannerAndTheInterstitialOfEveryFifthNoteDialog() throws Exception {
        // The rate flag is set and the counter starts at 4, so opening the note dialog brings it
        // to 5 and an interstitial is loaded; closing the dialog shows it, after which the field
        // is null.
        prefs().edit().putBoolean("rateDialogShown", true).putInt("appUsedCount", 4).commit();
        CalendarActivity activity = start();
        android.view.ViewGroup container = activity.findViewById(R.id.ad_container_calendar);
        // The banner is added as the container's first child.
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        tap(activity, 5, "day:18");
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(5, prefs().getInt("appUsedCount", 0));
        assertNotNull(activity.interstitialAd);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(activity.interstitialAd); // shown, and so used up
    }

    @Test
    public void noAdsOnceTheyAreRemoved() {
        // With ads disabled both the ad container and the pen ad are hidden.
        prefs().edit().putBoolean("isAdsDisabled", true).commit();
        CalendarActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container_calendar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pen_ad).getVisibility());
    }
    @Test
    public void remindersThatAreOnAreScheduledOnceAtTheFirstStart() {
        // Reminder switches live in the default shared preferences, not in the file prefs() reads;
        // with notifications allowed, the first start schedules the alarms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("holidayrem", true).putBoolean("gajirem", true).putString("stateReminder", "selangor").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        start();
        // Selangor's and the national holidays after 15 June 2025; the paydays in the code are 2024's, all past.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(7, alarms.size());
        // This flag marks scheduling as done: after every alarm is cancelled, a second start
        // schedules none.
        assertTrue(prefs().getBoolean("reminderTwoFour", false));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Cancelling through the alarm manager removes each entry from the shadow's list, so
            // the second count starts from zero.
            RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        start();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void remindersAskForTheNotificationPermissionFirstAndStartOnceItIsGranted() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("holidayrem", true).putString("stateReminder", "selangor").commit();
        CalendarActivity activity = start();
        // Without the permission the activity requests it and schedules nothing; once granted and
        // the result arrives with request code 1, the seven alarms are scheduled.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, alarms().getScheduledAlarms().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(7, alarms().getScheduledAlarms().size());
    }

    @Test
    public void belowAndroid13RemindersNeedNoPermission() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("holidayrem", true).putString("stateReminder", "selangor").commit();
        // Level 32 is below Android 13, where notifications need no runtime permission; the
        // finally block sets the static level back to 35 so later tests see it unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(7, alarms().getScheduledAlarms().size());
    }

    static ShadowAlarmManager alarms() {
        // The shadow of the application's alarm manager, which records every alarm the activity
        // schedules.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }
}
