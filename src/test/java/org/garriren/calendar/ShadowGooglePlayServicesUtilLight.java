package org.garriren.calendar;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for an installed Play services app, which Robolectric's host doesn't have: the check that
 * GoogleApiAvailability.isGooglePlayServicesAvailable makes answers SUCCESS (0).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }
}
