/*
 * Tests the fasting-zone settings screen. Choosing a state refills the zone spinner with that
 * state's zones. Save writes both choices under "negeri" and "zon" and restarts the calendar in a
 * fresh task. Opening the screen again restores both spinners from those keys. The source line
 * opens a web page, and the banner follows "isAdsDisabled".
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fasting zone setting. */
@RunWith(RobolectricTestRunner.class)
public class PuasaActivityTest {

    static PuasaActivity open() {
        PuasaActivity activity = Robolectric.buildActivity(PuasaActivity.class).setup().get();
        // Idling after setup lets the spinners' first selection callbacks run, which fill the zone
        // list.
        CalendarActivityTest.idle();
        return activity;
    }

    @Test
    public void theStateFillsTheZonesAndSaveKeepsBoth() {
        PuasaActivity activity = open();
        Spinner states = activity.findViewById(R.id.spinnerState);
        Spinner zones = activity.findViewById(R.id.spinnerZone);
        // The default state is the first entry, which has a single zone.
        assertEquals("Perlis", states.getSelectedItem());
        assertEquals(1, zones.getCount());
        // Selecting in code only queues the callback. The idle lets the zone list refill, here
        // with three zones.
        states.setSelection(11); // Selangor
        CalendarActivityTest.idle();
        assertEquals(3, zones.getCount());
        zones.setSelection(2);
        CalendarActivityTest.idle();

        // The saved values are the spinners' selected texts: index 2 of the refilled list is the
        // zone name checked below.
        activity.findViewById(R.id.btnSetUpdate).performClick();
        assertEquals("Selangor", CalendarActivityTest.prefs().getString("negeri", null));
        assertEquals("Klang dan Kuala Langat", CalendarActivityTest.prefs().getString("zon", null));
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // Comparing the whole flag word means exactly these two flags. Together they clear the old
        // task, so the calendar is rebuilt with the new zone.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, calendar.getFlags());

        PuasaActivity again = open();
        // The restored zone shows the zone list was refilled for the restored state before the
        // zone was selected.
        assertEquals("Selangor", ((Spinner) again.findViewById(R.id.spinnerState)).getSelectedItem());
        assertEquals("Klang dan Kuala Langat", ((Spinner) again.findViewById(R.id.spinnerZone)).getSelectedItem());
    }

    @Test
    public void theSourceLineOpensJakimsPage() {
        PuasaActivity activity = open();
        // The click starts a view intent; only its data string is checked.
        activity.findViewById(R.id.txtSantara).performClick();
        assertEquals("http://www.islam.gov.my/pengumuman/2379-jadual-waktu-imsak-dan-berbuka-puasa-tahun-1441h-2020m",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerUnlessAdsAreRemoved() {
        assertTrue(((android.view.ViewGroup) open().findViewById(R.id.adContainer)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        // The preference is read at creation, so the second open hides the banner container.
        assertEquals(View.GONE, open().findViewById(R.id.adContainer).getVisibility());
    }
}
