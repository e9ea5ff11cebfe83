/*
 * Schedules and cancels exact wake-up alarms that broadcast to AlertReceiver with a title, a text
 * and an id, and builds notifications on one high-importance channel registered at construction on
 * Android O and later. There are four families of reminders: two per entry of a 13-entry date
 * table, one per entry of two 12-entry tables, and one per database event found by a key. Each is
 * moved back nday days at the given hour and given an id: a four-digit group code followed by the
 * table index or event id. Cancellation rebuilds the same ids with matching broadcast intents, so
 * schedule and cancel calls for a family must use the same tables or key. Dates already past when
 * scheduled are skipped.
 */
package app.calendar;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.garriren.calendar.AlertReceiver;
import org.garriren.calendar.CalendarActivity;
import org.garriren.calendar.R;

public class ReminderScheduler extends ContextWrapper {

    private NotificationManager notificationManager;

    public ReminderScheduler(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * The channel id here must match the one passed to NotificationCompat.Builder in
     * createNotificationBuilder, or notifications posted on Android O and later have no channel to
     * go to.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // 通知チャンネルを一意に識別するID
        String channelId = "channelID";
        // 通知チャンネルの名前
        CharSequence channelName = "Channel Name";
        // 通知チャンネルの重要度
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // 通知チャンネルのインスタンスを作成
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        // 通知チャンネルを登録
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Builds text without zero padding, e.g. (2024, 1, 11, 9) gives "2024-1-11 9:00", which the
     * "yyyy-M-d H:mm" patterns below parse.
     */
    private String formatDateTime(int year, int month, int day, int hour) {
        return year + "-" + month + "-" + day + " " + hour + ":" + "00";
    }

    // Alarm cancellation
    public void cancelLunarAlarms() {
        // Thirteen passes mirror the thirteen dates of scheduleLunarAlarms, each cancelling both
        // ids it creates; i = 12 gives 111112 and 555512.
        for (int i = 0; i < 13; i++) {
            cancelAlarm(Integer.parseInt("1111" + i));
            cancelAlarm(Integer.parseInt("5555" + i));
        }
    }

    public void cancelPaydayAlarms() {
        for (int i = 0; i < 12; i++) {
            cancelAlarm(Integer.parseInt("2222" + i));
        }
    }

    public void cancelEventAlarms(String db_key) {
        // Same normalization as scheduleEventAlarms, e.g. "Public Holiday" becomes
        // "publicholiday", so the same events and thus the same ids are found again.
        String key = db_key.replaceAll(" ", "").toLowerCase();
        HolidayDbHelper dbHelper = new HolidayDbHelper(this);
        dbHelper.prepareDatabase();
        List<EventItem> items = dbHelper.getHolidays(key);
        for (int i = 0; i < items.size(); i++) {
            cancelAlarm(Integer.parseInt("8888" + items.get(i).id));
        }
    }

    public void cancelAlarm(int id) {
        // Alarms are matched by request code and by an Intent equal apart from its extras, so this
        // bare intent reaches the alarm set by scheduleAlarm even though that one carried title,
        // content and id extras.
        Intent intent = new Intent(this, AlertReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well drops it from the system, not just the alarm bound
        // to it.
        pendingIntent.cancel();
    }

    public void cancelPensionAlarms() {
        for (int i = 0; i < 12; i++) {
            cancelAlarm(Integer.parseInt("3333" + i));
        }
    }

    public NotificationCompat.Builder createNotificationBuilder(String title, String text) {
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 is shared by every notification built here; FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for all of them, which holds since this intent has no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(getApplicationContext(), "channelID")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_calendar)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    public NotificationManager getNotificationManager() {
        // Fetched once and cached, so the constructor's channel setup and later callers share one
        // manager.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void scheduleAlarm(Calendar date, String content, int id) {
        // Times at or before now are skipped, so a reminder whose shifted date has passed is never
        // set; setExact would otherwise fire a past alarm at once.
        if(date.after(Calendar.getInstance())) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, AlertReceiver.class);

            String title = "Reminder";
            // The group is read back from the id's leading digits: 11113 or 555512 get the
            // alternate title, any other id keeps "Reminder".
            if (String.valueOf(id).startsWith("1111") || String.valueOf(id).startsWith("5555")) {
                title = "提醒";
            }

            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("id", id);

            // With the id as request code and FLAG_UPDATE_CURRENT, scheduling the same id again
            // replaces the earlier alarm and its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this,
                    id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    date.getTimeInMillis(),
                    pendingIntent
            );
        }
    }

    // Lunar days
    public void scheduleLunarAlarms(int hours, int nday) {
        String[] date = {
                formatDateTime(2024, 1, 11, hours),
                formatDateTime(2024, 2, 10, hours),
                formatDateTime(2024, 3, 10, hours),
                formatDateTime(2024, 4, 9, hours),
                formatDateTime(2024, 5, 8, hours),
                formatDateTime(2024, 6, 6, hours),
                formatDateTime(2024, 7, 6, hours),
                formatDateTime(2024, 8, 4, hours),
                formatDateTime(2024, 9, 3, hours),
                formatDateTime(2024, 10, 3, hours),
                formatDateTime(2024, 11, 1, hours),
                formatDateTime(2024, 12, 1, hours),
                formatDateTime(2024, 12, 31, hours),
        };
        DateFormat df = new SimpleDateFormat("yyyy-M-d H:mm");
        for (int i = 0; i < 13; i++) {
            try {
                Date d = df.parse(date[i]);
                // Negative = previous
                // Positive = later
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                // nday moves the reminder earlier, e.g. nday 3 on the first entry at hour 9 gives
                // January 8 at 9:00.
                cal.add(Calendar.DATE, -nday);
                int id;
                String title;
                // The three branches differ only in text; the id depends on i alone, so
                // rescheduling with another nday replaces the same alarms.
                if (nday == 0) {
                    title = "今天是初一";
                    id = Integer.parseInt("1111" + i);
                } else if (nday == 1) {
                    title = "明天是初一";
                    id = Integer.parseInt("1111" + i);
                } else {
                    title = "初一：还有 " + nday + " 天";
                    id = Integer.parseInt("1111" + i);
                }
                scheduleAlarm(cal, title, id);

                // The second alarm of the pair lands 14 days after the already shifted first one,
                // so it keeps the same lead time; from January 8 it falls on January 22.
                cal.add(Calendar.DATE, 14);
                if (nday == 0) {
                    title = "今天是十五";
                    id = Integer.parseInt("5555" + i);
                } else if (nday == 1) {
                    title = "明天是十五";
                    id = Integer.parseInt("5555" + i);
                } else {
                    title = "十五：还有 " + nday + " 天";
                    id = Integer.parseInt("5555" + i);
                }
                scheduleAlarm(cal, title, id);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void schedulePaydayAlarms(int hours, int nday) {
        String[] date = {
                formatDateTime(2024, 1, 24, hours),
                formatDateTime(2024, 2, 23, hours),
                formatDateTime(2024, 3, 25, hours),
                formatDateTime(2024, 4, 25, hours),
                formatDateTime(2024, 5, 24, hours),
                formatDateTime(2024, 6, 13, hours),
                formatDateTime(2024, 7, 19, hours),
                formatDateTime(2024, 8, 23, hours),
                formatDateTime(2024, 9, 25, hours),
                formatDateTime(2024, 10, 24, hours),
                formatDateTime(2024, 11, 25, hours),
                formatDateTime(2024, 12, 19, hours),
        };
        DateFormat df = new SimpleDateFormat("yyyy-M-d H:mm");
        // Twelve passes match the twelve dates above and the twelve ids cancelPaydayAlarms
        // rebuilds, 22220 through 222211.
        for (int i = 0; i < 12; i++) {
            try {
                Date d = df.parse(date[i]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.add(Calendar.DATE, -nday);
                int id;
                String action;
                if (nday == 0) {
                    action = "Gaji - Hari ini";
                    id = Integer.parseInt("2222" + i);
                } else if (nday == 1) {
                    action = "Gaji - Esok";
                    id = Integer.parseInt("2222" + i);
                } else {
                    action = "Gaji dalam " + nday + " hari";
                    id = Integer.parseInt("2222" + i);
                }
                scheduleAlarm(cal, action, id);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void scheduleEventAlarms(String db_key, int hours, int nday) {
        String key = db_key.replaceAll(" ", "").toLowerCase();
        HolidayDbHelper dbHelper = new HolidayDbHelper(this);
        dbHelper.prepareDatabase();
        List<EventItem> items = dbHelper.getHolidays(key);
        String date;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
        for (int i = 0; i < items.size(); i++) {
            EventItem item = items.get(i);
            // item.date is read as "yyyy-MM-dd", e.g. "2024-03-05" with hours 8 becomes
            // "2024-03-05 8:00". An entry that fails to parse is logged and skipped while the rest
            // still run.
            date = item.date + " " + hours + ":" + "00";
            try {
                Date d = df.parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.add(Calendar.DATE, -nday);
                int id;
                String action;
                if (nday == 0) {
                    action = item.title + " - Today";
                    // The event id is appended to "8888", e.g. id 42 gives 888842; parseInt
                    // succeeds only while the result fits in an int.
                    id = Integer.parseInt("8888" + item.id);
                } else if (nday == 1) {
                    action = item.title + " - Tomorrow";
                    id = Integer.parseInt("8888" + item.id);
                } else {
                    action = item.title + " in " + nday + " day";
                    id = Integer.parseInt("8888" + item.id);
                }
                scheduleAlarm(cal, action, id);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void schedulePensionAlarms(int hours, int nday) {
        String[] date = {
                formatDateTime(2024, 1, 19, hours),
                formatDateTime(2024, 2, 21, hours),
                formatDateTime(2024, 3, 21, hours),
                formatDateTime(2024, 4, 19, hours),
                formatDateTime(2024, 5, 17, hours),
                formatDateTime(2024, 6, 12, hours),
                formatDateTime(2024, 7, 17, hours),
                formatDateTime(2024, 8, 21, hours),
                formatDateTime(2024, 9, 20, hours),
                formatDateTime(2024, 10, 22, hours),
                formatDateTime(2024, 11, 21, hours),
                formatDateTime(2024, 12, 18, hours),
        };
        DateFormat df = new SimpleDateFormat("yyyy-M-d H:mm");
        // Twelve passes give ids 33330 through 333311, the same ones cancelPensionAlarms rebuilds.
        for (int i = 0; i < 12; i++) {
            try {
                Date d = df.parse(date[i]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.add(Calendar.DATE, -nday);
                int id;
                String action;
                if (nday == 0) {
                    action = "Pencen - Hari ini";
                    id = Integer.parseInt("3333" + i);
                } else if (nday == 1) {
                    action = "Pencen - Esok";
                    id = Integer.parseInt("3333" + i);
                } else {
                    action = "Pencen dalam " + nday + " hari";
                    id = Integer.parseInt("3333" + i);
                }
                scheduleAlarm(cal, action, id);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
