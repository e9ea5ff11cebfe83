package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The payday, pension and lunar reminders on 15 June 2024, in the year their dates are in. */
@RunWith(RobolectricTestRunner.class)
public class ReminderIn2024Test {

    /** How many alarms there are with this title and content. */
    private static int alarms(String title, String content) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : ReminderTest.alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            count += title.equals(intent.getStringExtra("title")) && content.equals(intent.getStringExtra("content")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void paydayPensionAndLunarRemindersScheduleTheirDaysStillToCome() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        CalendarActivityTest.idle();

        // Paydays from 19 July to 19 December, a day before at 8:00.
        SettingsActivityTest.tap(ReminderTest.entries(activity), ReminderTest.PAYDAY);
        assertEquals(6, alarms("Reminder", "Gaji - Esok"));
        Calendar first = ReminderTest.trigger(ReminderTest.alarms().get(0));
        assertEquals(Calendar.JULY, first.get(Calendar.MONTH));
        assertEquals(18, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));

        // Pension days from 17 July.
        SettingsActivityTest.tap(ReminderTest.entries(activity), ReminderTest.PENSION);
        assertEquals(6, alarms("Reminder", "Pencen - Esok"));

        // 初一 from 6 July, 十五 from 20 June.
        SettingsActivityTest.tap(ReminderTest.entries(activity), ReminderTest.LUNAR);
        assertEquals(7, alarms("提醒", "明天是初一"));
        assertEquals(8, alarms("提醒", "明天是十五"));
        assertEquals(27, ReminderTest.alarms().size());
    }
}
