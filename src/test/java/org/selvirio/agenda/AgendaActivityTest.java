/*
 * Drives AgendaActivity under Robolectric. Each test builds the activity through open() or
 * openAgain(), drains the main looper, and then checks views, menus, dialogs, toasts and the
 * intents the activity started. The keys "dialogShown", "appUsedCount" and "rateDialogShown" in
 * the shared preferences decide which dialog a start shows, so tests write them before opening.
 * EventsProvider is registered under the calendar authority and serves rows from its static list,
 * keeping only those that start at or after the time the activity asks for.
 */
package org.selvirio.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import info.garriren.calendar.R;

import org.garriren.calendar.CalendarActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The agenda screen on 15 June 2025. */
@RunWith(RobolectricTestRunner.class)
public class AgendaActivityTest {

    /**
     * Delegates to the calendar app's test, so both apps' tests and the billing and screen tests
     * here all read and write the same preference store.
     */
    static SharedPreferences prefs() {
        return CalendarActivityTest.prefs();
    }

    /**
     * Work the activity posts, such as dialogs and ad callbacks, runs only when the main looper is
     * drained, so every open or click that posts is followed by this.
     */
    static void idle() {
        CalendarActivityTest.idle();
    }

    static AgendaActivity open() {
        // setup() runs create, start, postCreate, resume and visible in order; idle() then runs
        // what those steps posted, such as the tips or rating dialog.
        AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A start after the tips were seen. */
    static AgendaActivity openAgain() {
        // commit() writes at once, so onCreate already sees the flag; with it set, no swipe or
        // zoom tip is shown, and latestDialog() reflects only other dialogs.
        prefs().edit().putBoolean("dialogShown", true).commit();
        return open();
    }

    static AlertDialog latestDialog() {
        // The shadow keeps the last dialog shown, so assertSame against an earlier one proves that
        // a later start showed none.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String startedUrl(Activity activity) {
        // Fails on a wrong target before the "url" extra is read, rather than letting a wrong
        // intent yield null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void opensOnThisMonthsPageWithTodayAsSubtitle() {
        AgendaActivity activity = openAgain();
        // The subtitle is today's date in full with the weekday first.
        assertEquals("Sunday, 15 June 2025", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // One page per month, and the page index is the Calendar month constant, so JUNE (5) is
        // the page of today's month.
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(Calendar.JUNE, pager.getCurrentItem());
        // The result intent carries the widget's update action, so whoever started the agenda gets
        // that action back when it closes.
        assertEquals(AgendaWidgetProvider.UPDATE_ACTION, shadowOf(activity).getResultIntent().getAction());

        // A fresh menu is built each time because onCreateOptionsMenu decides the item's
        // visibility from the current page: hidden on this month's page, shown after the pager
        // moves to October.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_thismonth).isVisible());
        pager.setCurrentItem(Calendar.OCTOBER);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_thismonth).isVisible());
        // The item jumps back to June and toasts the currentmonth string followed by the month's
        // name.
        shadowOf(activity).clickMenuItem(R.id.action_thismonth);
        assertEquals(Calendar.JUNE, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.currentmonth) + " June", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.chooseSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void theChineseSubtitle() {
        AgendaActivity activity = openAgain();
        // Under the zh locale the same date uses the Chinese pattern with a full-width comma.
        assertEquals("星期日，2025年6月15日", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void theTipsComeOnceSwipeThenZoom() {
        // Without the flag the first start shows the swipe tip; its positive button, once the
        // looper runs, brings the zoom tip and sets the flag.
        open();
        AlertDialog swipe = latestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.swipe), shadowOf(swipe).getMessage().toString());
        swipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zoom), shadowOf(latestDialog()).getMessage().toString());
        assertTrue(prefs().getBoolean("dialogShown", false));
        AlertDialog zoom = latestDialog();
        // A further start shows nothing new, so the latest dialog is still the zoom tip.
        open();
        assertSame(zoom, latestDialog());
    }

    @Test
    public void theRateDialogComesOnItsStartsUntilAnswered() {
        // Starting from a count of 1, the first open shows no dialog and the second shows the
        // rating dialog; "later" leaves rateDialogShown false so the rating question can come
        // again.
        prefs().edit().putBoolean("dialogShown", true).putInt("appUsedCount", 1).commit();
        open();
        assertNull(latestDialog()); // the 2nd start
        open();
        AlertDialog rate = latestDialog(); // the 3rd
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // later
        idle();
        assertFalse(prefs().getBoolean("rateDialogShown", false));

        // With the count at 9 the next start asks again; the positive button opens the store page
        // for the app's package and records the answer.
        prefs().edit().putInt("appUsedCount", 9).commit();
        AgendaActivity activity = open();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // rate it
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=info.garriren.calendar", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("rateDialogShown", false));

        AlertDialog answered = latestDialog();
        // Once answered, a start shows no dialog and leaves the count as it was, here 19.
        prefs().edit().putInt("appUsedCount", 19).commit();
        open();
        assertSame(answered, latestDialog());
        assertEquals(19, prefs().getInt("appUsedCount", 0)); // no longer counted
    }

    @Test
    public void theDrawerOpensThePages() {
        AgendaActivity activity = openAgain();
        ListView drawer = activity.findViewById(R.id.list_view_drawer);
        // Eight entries map in order to the asset pages below; performItemClick takes a null view
        // and uses the index as both position and id.
        assertEquals(8, drawer.getAdapter().getCount());
        String[] pages = {"holiday", "weekend", "school", "islam", "chinese", "lunar", "gaji", "widget"};
        for (int i = 0; i < pages.length; i++) {
            drawer.performItemClick(null, i, i);
            assertEquals("file:///android_asset/" + pages[i] + ".html", startedUrl(activity));
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void theChineseWidgetPage() {
        // Entry 7 is the widget page, which under the zh locale loads its Chinese version.
        AgendaActivity activity = openAgain();
        ((ListView) activity.findViewById(R.id.list_view_drawer)).performItemClick(null, 7, 7);
        assertEquals("file:///android_asset/widget_zh.html", startedUrl(activity));
    }

    @Test
    public void theButtonAddsAnEventAtTheNextFullHour() {
        // The button's edit intent has the event mime type and begins at the next full hour: at
        // 9:xx that is 10:00, and the end follows one hour later, 3,600,000 ms.
        AgendaActivity activity = openAgain();
        activity.findViewById(R.id.fab).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY)); // it is 9:xx
        assertEquals(0, begin.get(Calendar.MINUTE));
        assertEquals(60 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
    }

    /** Lets a drawer or panel that is sliding come to rest (this host draws no frames). */
    static void settle(View view) {
        // 50 rounds of 20 ms give one second of looper time; computeScroll, which a drawn frame
        // would call, moves the sliding view one step each round.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerThenThePanelThenLeaves() {
        // Back closes one thing at a time: first the open drawer while the panel stays expanded,
        // then the panel to collapsed while the activity stays, and only the third press finishes
        // it.
        AgendaActivity activity = openAgain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        drawer.openDrawer(android.view.Gravity.START, false);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        activity.onBackPressed();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A calendar provider for the test: this host has none. */
    public static class EventsProvider extends ContentProvider {
        /**
         * Each row is {title, start millis}; the list is static so the test fills it and the
         * provider Robolectric creates reads it, and tests clear it first so earlier rows don't
         * carry over.
         */
        static final List<Object[]> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The first selection argument must be a millisecond time; rows starting before it are
            // left out, so "Past" on the 1st of June never reaches the list.
            MatrixCursor cursor = new MatrixCursor(projection);
            long from = Long.parseLong(selectionArgs[0]);
            for (Object[] event : events) {
                if ((Long) event[1] >= from) {
                    cursor.addRow(event);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: writes, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The month is the 0-based Calendar constant, and the time is built in the default time zone.
     */
    static long at(int month, int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.set(2025, month, day, hour, 0, 0);
        return time.getTimeInMillis();
    }

    static List<String> agenda(AgendaActivity activity) {
        // The agenda list lives in the list fragment's own view under android.R.id.list.
        ListView list = activity.getFragmentManager().findFragmentById(R.id.list_frag).getView().findViewById(android.R.id.list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's text ends with the event title, so tests match it with endsWith.
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void theListShowsTheDevicesUpcomingEvents() {
        // Without READ_CALENDAR the activity asks for it through the permission request intent and
        // leaves the list empty.
        EventsProvider.events.clear();
        EventsProvider.events.add(new Object[]{"Past", at(Calendar.JUNE, 1, 10)});
        EventsProvider.events.add(new Object[]{"Dentist", at(Calendar.JUNE, 18, 10)});
        Robolectric.setupContentProvider(EventsProvider.class, CalendarContract.AUTHORITY);

        AgendaActivity asking = openAgain();
        Intent request = shadowOf(asking).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals("android.permission.READ_CALENDAR", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertTrue(agenda(asking).isEmpty());

        // After the grant a new start queries the provider and shows only "Dentist", the one event
        // after the cutoff.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR");
        AgendaActivity activity = open();
        List<String> items = agenda(activity);
        assertEquals(1, items.size());
        assertTrue(items.get(0).endsWith("Dentist"));

        EventsProvider.events.add(new Object[]{"Trip", at(Calendar.JULY, 3, 9)});
        // A result for request code 10000 makes the activity query again, so the added trip
        // appears after the dentist.
        activity.onActivityResult(10000, Activity.RESULT_OK, null);
        assertEquals(2, agenda(activity).size());
        assertTrue(agenda(activity).get(1).endsWith("Trip"));
    }
}
