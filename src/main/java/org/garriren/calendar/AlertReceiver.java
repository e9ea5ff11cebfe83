/*
 * Handles two kinds of broadcast. On device boot it reads the reminder settings from the default
 * shared preferences and asks ReminderScheduler to schedule each enabled reminder category. Every
 * other broadcast is treated as a due reminder, and its title, content and id extras become a
 * posted notification.
 */
package org.garriren.calendar;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.calendar.ReminderScheduler;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched ignoring case. A null action or a null context sends the intent to
        // the notification branch instead.
        if ((intent.getAction() != null && context != null) &&
                intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String state = prefs.getString("stateReminder", "kualalumpur");
            boolean holidayRemainder = prefs.getBoolean("holidayrem", false);
            boolean gajiRemainder = prefs.getBoolean("gajirem", false);
            boolean pencenRemainder = prefs.getBoolean("pencenrem", false);
            boolean chuyiRemainder = prefs.getBoolean("chuyirem", false);
            // Hour and day are stored as strings and parsed here. The defaults 8 and 1 apply only
            // when the key is absent, and a stored value that is not a number makes parseInt throw
            // NumberFormatException.
            int reminderHour = Integer.parseInt(prefs.getString("reminderHour", "8"));
            int reminderDay = Integer.parseInt(prefs.getString("reminderDay", "1"));

            ReminderScheduler scheduler = new ReminderScheduler(context);

            // The four flags are checked independently, so any combination may be scheduled. Only
            // the holiday alarms take the state key.
            if (holidayRemainder) {
                scheduler.scheduleEventAlarms(state, reminderHour, reminderDay);
            }
            if (gajiRemainder) {
                scheduler.schedulePaydayAlarms(reminderHour, reminderDay);
            }
            if (pencenRemainder) {
                scheduler.schedulePensionAlarms(reminderHour, reminderDay);
            }
            if (chuyiRemainder) {
                scheduler.scheduleLunarAlarms(reminderHour, reminderDay);
            }
        } else {
            // Shows the notification described by the intent extras
            String textTitle = intent.getStringExtra("title");
            String textContent = intent.getStringExtra("content");
            // A missing id defaults to 0. Posting with an id that is already showing replaces that
            // notification.
            int id = intent.getIntExtra("id", 0);

            ReminderScheduler scheduler = new ReminderScheduler(context);
            NotificationCompat.Builder builder = scheduler.createNotificationBuilder(textTitle, textContent);
            NotificationManager mManager = scheduler.getNotificationManager();

            mManager.notify(id, builder.build());
        }
    }
}
