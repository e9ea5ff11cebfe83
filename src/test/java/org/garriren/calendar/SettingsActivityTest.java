/*
 * Tests the settings screen, whose list entries are tapped by position and whose results are read
 * as the next intent the activity started. The first entry opens reminders only when exact alarms
 * are allowed and otherwise sends the user to the system's exact-alarm request screen. The other
 * entries open their screens, a share chooser and a subscriptions link that gains product details
 * once the subscription flag is set. The tap helper is also used by the reminder tests, and the
 * exact-alarm setting is restored after every test.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The settings screen and its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds the activity through setup and idles so that work it posted has run before a test
     * taps anything.
     */
    static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CalendarActivityTest.idle();
        return activity;
    }

    /** Taps the entry at this position of a preference screen's list. */
    static void tap(View screen, int position) {
        // Preference screens list their entries in the standard list view, so a position here is
        // the entry's order on the screen.
        ListView list = screen.findViewById(android.R.id.list);
        // A null view and id 0 are enough because the click is matched by position.
        list.performItemClick(null, position, 0);
        CalendarActivityTest.idle();
    }

    static Intent started(SettingsActivity activity) {
        // Each call removes one intent from the shadow's queue, so each tap is checked right after
        // it.
        return shadowOf(activity).getNextStartedActivity();
    }

    static View entries(SettingsActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.settings_fragment).getView();
    }

    @After
    public void exactAlarmsAllowed() {
        // Restores exact alarms for later tests, since remindersNeedTheExactAlarmPermissionFirst
        // turns them off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void remindersNeedTheExactAlarmPermissionFirst() {
        SettingsActivity activity = open();
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        tap(entries(activity), 0);
        Intent intent = started(activity);
        // Without the permission, the tap opens the system request screen for this package instead
        // of the reminder screen.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.getAction());
        assertEquals("package:org.garriren.calendar", intent.getDataString());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        tap(entries(activity), 0);
        assertEquals(ReminderActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        SettingsActivity activity = open();
        tap(entries(activity), 1);
        assertEquals(PuasaActivity.class.getName(), started(activity).getComponent().getClassName());
        tap(entries(activity), 2);
        assertEquals(RemoveAds.class.getName(), started(activity).getComponent().getClassName());

        tap(entries(activity), 3);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the share message, a newline, then the install link.
        assertEquals(activity.getString(R.string.share_message) + "\nhttps://app.example/install", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(entries(activity), 4);
        assertEquals("https://play.google.com/store/account/subscriptions", started(activity).getDataString());
        // With the subscription flag on, the same entry's link gains the product and package
        // parameters.
        CalendarActivityTest.prefs().edit().putBoolean("isSub", true).commit();
        tap(entries(activity), 4);
        assertEquals("https://play.google.com/store/account/subscriptions?sku=calendar_full&package=com.example.app", started(activity).getDataString());
    }

    @Test
    public void bannerUnlessAdsAreRemoved() {
        assertTrue(((android.view.ViewGroup) open().findViewById(R.id.botframe)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        assertEquals(View.GONE, open().findViewById(R.id.botframe).getVisibility());
    }
}
