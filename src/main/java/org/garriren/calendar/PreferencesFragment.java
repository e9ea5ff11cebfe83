/*
 * Loads the home_preference screen and attaches click handlers to the preferences keyed
 * "reminder", "ads", "share" and "subscribe"; each opens another screen or an outside app through
 * an intent. The reminder handler first checks exact-alarm permission, and the subscribe handler
 * reads the "isSub" flag from the same "MyPrefsFile" preferences the activities use.
 */
package org.garriren.calendar;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_preference);

        findPreference("reminder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Check for SCHEDULE_EXACT_ALARM permission
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    if (!alarmManager.canScheduleExactAlarms()) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                        return false;
                    }
                }

                Intent intent = new Intent(getActivity(), ReminderActivity.class);
                startActivity(intent);

                return true;
            }
        });

        findPreference("ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;

                intent = new Intent(getActivity(), RemoveAds.class);
                startActivity(intent);

                return true;
            }
        });

        findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A plain-text share: the app name is the subject, and the text is the share
                // message, a newline, then the install link, offered through a chooser titled
                // share_title.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = getString(R.string.share_message) + "\n";
                shareMessage = shareMessage + "https://app.example/install";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));

                return true;
            }
        });

        findPreference("subscribe").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                boolean isSub;

                // A subscribed user gets the subscriptions page narrowed by sku and package query
                // parameters; anyone else gets the general subscriptions list.
                isSub = settings.getBoolean("isSub", false);

                String url = "https://play.google.com/store/account/subscriptions";
                if (isSub) url = url + "?sku=calendar_full&package=com.example.app";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                return true;
            }
        });
    }
}
