/*
 * Keeps reminder alarms in step with the settings screen loaded from R.xml.pref_reminder. Each
 * preference gets a change listener that reads the other reminder settings from the default
 * SharedPreferences, combines them with the incoming newValue, and reschedules or cancels alarms
 * through one ReminderScheduler created in onCreate. The listeners run before the changed value is
 * saved, so the stored copy of that key still holds the old value. That is why each listener takes
 * the changed setting from newValue rather than from storage. The hour and day are stored as
 * strings and parsed to ints.
 */
package org.garriren.calendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.calendar.ReminderScheduler;

public class ReminderFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_reminder);

        // Created once and captured by all seven listeners below, so every schedule and cancel
        // call goes through this one instance.
        ReminderScheduler scheduler = new ReminderScheduler(getActivity());

        // findPreference returns null when the key is missing from pref_reminder, and the call on
        // the next statement would then throw; every key looked up in this method must exist in
        // that XML.
        Preference reminderDay = findPreference("reminderDay");

        reminderDay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Falls back to "kualalumpur" when no state has been stored yet; each listener
                // that reads this key uses the same fallback.
                String stateReminder = prefs.getString("stateReminder","kualalumpur");
                boolean isholidayrem = prefs.getBoolean("holidayrem", false);
                boolean isgajirem = prefs.getBoolean("gajirem", false);
                boolean ispencenrem = prefs.getBoolean("pencenrem", false);
                boolean ischuyirem = prefs.getBoolean("chuyirem", false);
                // The hour is read from storage because only the day is changing; "8" applies
                // before any hour has been saved, and a non-numeric stored string would make
                // parseInt throw NumberFormatException.
                int reminderHour = Integer.parseInt(prefs.getString("reminderHour","8"));
                // Only reminder kinds whose switch is on are rescheduled, each with the stored
                // hour and the new day. For example, with holidayrem and chuyirem on, no saved
                // hour and day 3 picked, this calls scheduleEventAlarms(state, 8, 3) and
                // scheduleLunarAlarms(8, 3).
                if(isholidayrem){
                    scheduler.scheduleEventAlarms(stateReminder,reminderHour,Integer.parseInt(String.valueOf(newValue)));
                }
                if(isgajirem){
                    scheduler.schedulePaydayAlarms(reminderHour,Integer.parseInt(String.valueOf(newValue)));
                }
                if(ispencenrem){
                    scheduler.schedulePensionAlarms(reminderHour,Integer.parseInt(String.valueOf(newValue)));
                }
                if(ischuyirem){
                    scheduler.scheduleLunarAlarms(reminderHour,Integer.parseInt(String.valueOf(newValue)));
                }
                // Returning true lets the preference store newValue; returning false would discard
                // the change.
                return true;
            }
        });

        Preference reminderHour = findPreference("reminderHour");

        reminderHour.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String stateReminder = prefs.getString("stateReminder","kualalumpur");
                boolean isholidayrem = prefs.getBoolean("holidayrem", false);
                boolean isgajirem = prefs.getBoolean("gajirem", false);
                boolean ispencenrem = prefs.getBoolean("pencenrem", false);
                boolean ischuyirem = prefs.getBoolean("chuyirem", false);
                // Mirror of the day listener: the new hour comes from newValue, and the unchanged
                // day comes from storage, defaulting to "1".
                int reminderDay = Integer.parseInt(prefs.getString("reminderDay","1"));
                if(isholidayrem){
                    scheduler.scheduleEventAlarms(stateReminder,Integer.parseInt(String.valueOf(newValue)),reminderDay);
                }
                if(isgajirem){
                    scheduler.schedulePaydayAlarms(Integer.parseInt(String.valueOf(newValue)), reminderDay);
                }
                if(ispencenrem){
                    scheduler.schedulePensionAlarms(Integer.parseInt(String.valueOf(newValue)), reminderDay);
                }
                if(ischuyirem){
                    scheduler.scheduleLunarAlarms(Integer.parseInt(String.valueOf(newValue)), reminderDay);
                }
                return true;
            }
        });

        Preference holidayrem = findPreference("holidayrem");
        holidayrem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefs, Object newValue) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The state is read before branching because both the schedule call and the cancel
                // call take it.
                String stateReminder = sharedPreferences.getString("stateReminder","kualalumpur");
                // The stored value is read with getBoolean, so newValue prints as "true" or
                // "false". On, alarms are scheduled with the stored hour and day; off, alarms for
                // the stored state are cancelled.
                if(newValue.toString().equals("true")){
                    int reminderHour = Integer.parseInt(sharedPreferences.getString("reminderHour","8"));
                    int reminderDay = Integer.parseInt(sharedPreferences.getString("reminderDay","1"));
                    scheduler.scheduleEventAlarms(stateReminder,reminderHour,reminderDay);
                }else{
                    scheduler.cancelEventAlarms(stateReminder);
                }
                return true;
            }
        });

        Preference stateReminder = findPreference("stateReminder");
        stateReminder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefs, Object newValue) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The stored value is still the previous state here, so comparing it with newValue
                // tells whether the state really changed.
                String stateReminder = sharedPreferences.getString("stateReminder","kualalumpur");
                boolean isholidayrem = sharedPreferences.getBoolean("holidayrem", false);
                int reminderHour = Integer.parseInt(sharedPreferences.getString("reminderHour","8"));
                int reminderDay = Integer.parseInt(sharedPreferences.getString("reminderDay","1"));
                // Alarms for the old state are cancelled only on a real change; choosing the same
                // state again skips the cancel.
                if(!stateReminder.equals(String.valueOf(newValue))){
                    scheduler.cancelEventAlarms(stateReminder);
                }
                // New alarms use newValue because storage has not been updated yet; with
                // holidayrem off, only the cancel above takes effect.
                if(isholidayrem){
                    scheduler.scheduleEventAlarms(String.valueOf(newValue),reminderHour,reminderDay);
                }
                return true;
            }
        });

        Preference gajirem = findPreference("gajirem");
        gajirem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefs, Object newValue) {
                // Same on/off pattern as holidayrem, but the payday calls take no state, so
                // preferences are read only when switching on.
                if(newValue.toString().equals("true")){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    int reminderHour = Integer.parseInt(sharedPreferences.getString("reminderHour","8"));
                    int reminderDay = Integer.parseInt(sharedPreferences.getString("reminderDay","1"));
                    scheduler.schedulePaydayAlarms(reminderHour,reminderDay);
                }else{
                    scheduler.cancelPaydayAlarms();
                }
                return true;
            }
        });

        Preference pencenrem = findPreference("pencenrem");
        pencenrem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefs, Object newValue) {
                // Same pattern for pencenrem, using the pension schedule and cancel calls.
                if(newValue.toString().equals("true")){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    int reminderHour = Integer.parseInt(sharedPreferences.getString("reminderHour","8"));
                    int reminderDay = Integer.parseInt(sharedPreferences.getString("reminderDay","1"));
                    scheduler.schedulePensionAlarms(reminderHour,reminderDay);
                }else{
                    scheduler.cancelPensionAlarms();
                }
                return true;
            }
        });

        Preference chuyirem = findPreference("chuyirem");
        chuyirem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefs, Object newValue) {
                // Same pattern for chuyirem, using the lunar schedule and cancel calls.
                if(newValue.toString().equals("true")) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    int reminderHour = Integer.parseInt(sharedPreferences.getString("reminderHour","8"));
                    int reminderDay = Integer.parseInt(sharedPreferences.getString("reminderDay","1"));
                    scheduler.scheduleLunarAlarms(reminderHour,reminderDay);

                }else{
                    scheduler.cancelLunarAlarms();
                }
                return true;
            }
        });
    }
}
