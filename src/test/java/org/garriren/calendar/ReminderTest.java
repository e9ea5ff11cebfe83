/*
 * Tests the reminder screen by tapping its preference entries and reading the shadow alarm
 * manager's scheduled alarms. Each switch adds or removes alarms, the hour and days-before lists
 * move every trigger, and the state list changes which holidays are in the set. A fired alarm's
 * pending intent posts a notification, and a boot broadcast schedules again from the saved
 * preferences alone. The static helpers and entry positions here are also used by the 2024
 * reminder test, so changing them affects both.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.calendar.ReminderScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The reminders on 15 June 2025: their settings, alarms and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    // Positions of pref_reminder.xml's entries.
    static final int HOLIDAYS = 0, STATE = 1, PAYDAY = 2, PENSION = 3, LUNAR = 4, HOUR = 5, DAYS = 6;

    /**
     * The default preferences of the test application; the boot test writes reminder settings here
     * before the broadcast, and the first test reads a switch's key back.
     */
    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Alarms still scheduled, taken from the alarm manager shadow that CalendarActivityTest
     * exposes; the tests read index 0 as the earliest reminder and index 1 as the next.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return CalendarActivityTest.alarms().getScheduledAlarms();
    }

    /**
     * The preference fragment's root view, inside which the tap helper finds the list, so the
     * position constants above index this list.
     */
    static View entries(ReminderActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.reminder_fragment).getView();
    }

    /** Picks a value of a list entry in its dialog. */
    static void choose(ReminderActivity activity, int entry, int choice) {
        // Tapping a list entry opens its choice dialog; the item is then clicked by position with
        // a null view and id 0.
        SettingsActivityTest.tap(entries(activity), entry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        // Idling lets the rescheduling caused by the new value finish before the caller checks
        // alarms.
        CalendarActivityTest.idle();
    }

    /**
     * Converts the trigger time to fields in the JVM's default time zone, which the day and hour
     * assertions rely on.
     */
    static Calendar trigger(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at;
    }

    @Test
    public void eachReminderSchedulesAndCancelsItsAlarms() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        CalendarActivityTest.idle();
        // Opening the screen asks for the notification permission before anything is switched on.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        SettingsActivityTest.tap(entries(activity), HOLIDAYS);
        // Kuala Lumpur's and the national holidays still to come, a day before at 8:00.
        assertEquals(6, alarms().size());
        // With one day before, the first alarm is on the 26th, so the first holiday is the 27th;
        // this is the base for the next two steps.
        Calendar first = trigger(alarms().get(0));
        assertEquals(26, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JUNE, first.get(Calendar.MONTH));
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));

        choose(activity, HOUR, 4); // 10:00
        assertEquals(10, trigger(alarms().get(0)).get(Calendar.HOUR_OF_DAY));
        // Three days before the 27th gives 27 − 3 = 24, and the hour set just above (10) is kept.
        choose(activity, DAYS, 3); // three days before
        assertEquals(24, trigger(alarms().get(0)).get(Calendar.DAY_OF_MONTH));
        choose(activity, STATE, 13); // Sarawak: its own day, and no Deepavali
        // The count stays 6 because Sarawak adds one day and drops one.
        assertEquals(6, alarms().size());
        assertEquals(19, trigger(alarms().get(1)).get(Calendar.DAY_OF_MONTH)); // Sarawak Day, 22 July
        assertEquals(Calendar.JULY, trigger(alarms().get(1)).get(Calendar.MONTH));

        // A second tap turns the switch off and cancels every holiday alarm.
        SettingsActivityTest.tap(entries(activity), HOLIDAYS);
        assertEquals(0, alarms().size());

        // The paydays, pension days and lunar days in the code are 2024's: all past.
        SettingsActivityTest.tap(entries(activity), PAYDAY);
        SettingsActivityTest.tap(entries(activity), PENSION);
        SettingsActivityTest.tap(entries(activity), LUNAR);
        assertEquals(0, alarms().size());
        // The switch is stored as on even though it scheduled nothing.
        assertTrue(settings().getBoolean("gajirem", false));
    }

    @Test
    public void anAlarmShowsItsNotificationWhichOpensTheCalendar() throws Exception {
        // Schedules the holiday alarms directly, without opening the screen.
        new ReminderScheduler(RuntimeEnvironment.getApplication()).scheduleEventAlarms("Kuala Lumpur", 8, 1);
        // Sending the pending intent acts as the alarm firing; idling lets the notification be
        // posted.
        alarms().get(0).operation.send();
        CalendarActivityTest.idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("channelID", notification.getChannelId());
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Awal Muharram - Tomorrow", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CalendarActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void afterARestartTheRemindersThatAreOnAreScheduledAgain() {
        // commit() writes synchronously, so the values are saved before the boot broadcast reads
        // them; a days-before value of "0" puts each alarm on the holiday itself.
        settings().edit().putBoolean("holidayrem", true).putString("stateReminder", "penang").putString("reminderDay", "0").commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        CalendarActivityTest.idle();
        // Penang's George Town day and the national holidays still to come, on the day.
        assertEquals(7, alarms().size());
        assertEquals(12, trigger(alarms().get(1)).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void bannerUnlessAdsAreRemoved() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.reminderAdContainer)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // The flag is read by a freshly built activity, so a new one is created below.
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.reminderAdContainer).getVisibility());
    }
}
