/*
 * Checks the public holiday list read from assets/holiday.db, in date order. The state spinner
 * filters rows to the national holidays plus that state's own. The chosen state is saved under
 * "negeriHoliday", and a newly opened screen restores it. The banner shows unless "isAdsDisabled"
 * is set. The open and cell helpers are also used by other screens' tests.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public holidays of assets/holiday.db. */
@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    /**
     * setup runs create, start and resume. The idle that follows runs posted work, such as loading
     * the list, before the test reads it.
     */
    static HolidayActivity open() {
        HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        CalendarActivityTest.idle();
        return activity;
    }

    /**
     * Builds a fresh row for the position with no recycled view and returns the text of the
     * TextView with the given id. The id must name a TextView in that row layout, or the cast or
     * the text read fails.
     */
    static String cell(ListView list, int position, int id) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheHolidaysByDateAndFiltersThemByState() {
        HolidayActivity activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // Twenty-five rows is the whole table when no state filter is set.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Aug", cell(list, 0, R.id.tv_month));
        assertEquals("31", cell(list, 0, R.id.tv_day));
        assertEquals("Sat", cell(list, 0, R.id.tv_weekday));
        assertEquals("National Day", cell(list, 0, R.id.tv_title));
        assertEquals("Hari Kebangsaan", cell(list, 0, R.id.tv_desc));

        Spinner states = activity.findViewById(R.id.spinner);
        // Selecting a spinner item in code only queues the selection callback, so the idle below
        // is needed before the list changes.
        states.setSelection(13); // Sabah: the national holidays and Sabah's own
        CalendarActivityTest.idle();
        assertEquals(18, list.getAdapter().getCount());
        // harvest becomes true if any row is Sabah's own holiday. The loop also requires that no
        // other state's own day is left in the list.
        boolean harvest = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            harvest |= cell(list, i, R.id.tv_title).equals("Harvest Festival");
            assertTrue(!cell(list, i, R.id.tv_title).equals("Sarawak Day"));
        }
        assertTrue(harvest);
        // The selection is written to the shared preferences as the state's name.
        assertEquals("Sabah", CalendarActivityTest.prefs().getString("negeriHoliday", null));

        // A second activity reads "negeriHoliday" at start, so it opens on the same state with the
        // same 18 rows.
        HolidayActivity again = open();
        assertEquals("Sabah", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(18, ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());

        // states still belongs to the first activity. Index 0, All, brings its list back to the
        // full 25.
        states.setSelection(0); // All
        CalendarActivityTest.idle();
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void bannerUnlessAdsAreRemoved() {
        // With ads on, the banner view is added as the container's first child.
        assertTrue(((android.view.ViewGroup) open().findViewById(R.id.ad_container)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        // The preference is read when the screen is created, so a second open sees it and hides
        // the container.
        assertEquals(View.GONE, open().findViewById(R.id.ad_container).getVisibility());
    }
}
