/*
 * Shows the settings list from the appsettings resource and makes its share entry open a chooser
 * that sends the app's name and a store link as plain text.
 */
package org.selvirio.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import info.garriren.calendar.R;

public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.appsettings);

        // The appsettings resource must define a preference with key share; otherwise
        // findPreference returns null and the next line throws.
        final Preference myPref = findPreference("share");
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName));

                String body = getString(R.string.sharedes) + "\n";
                body += "https://play.google.com/store/apps/details?id=info.garriren.calendar";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);

                // createChooser makes the user pick a target every time instead of reusing a
                // default app.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shareuse)));

                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
