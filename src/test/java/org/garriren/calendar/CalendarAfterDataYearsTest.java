/*
 * Starts the calendar on the machine's own clock, in a year it holds no month pages for, and
 * checks the update dialog it raises. The dialog's positive button must start a view intent for
 * the app's store page. The year picker's current-year choice must still fill the pager with a
 * full year. The Play services shadow is set because without it the calendar finishes and hands
 * over to HwActivity, as PlayServicesMissingTest shows.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar on this machine's clock, past the years (2024 and 2025) that the app holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class CalendarAfterDataYearsTest {

    @Test
    public void aYearWithoutPagesAsksForAnUpdate() {
        CalendarActivity activity = CalendarActivityTest.start();
        AlertDialog dialog = CalendarActivityTest.latestDialog();
        assertEquals(activity.getString(R.string.cal_update_needed), shadowOf(dialog).getMessage().toString());
        // The dialog button only fires its intent; the activity recorded by the shadow is the one
        // to check.
        CalendarActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.calendar", shadowOf(activity).getNextStartedActivity().getDataString());

        // The year picker still reaches the years there are.
        activity.findViewById(R.id.year_fab).performClick();
        // Idling lets the year dialog show, so latestDialog returns it and not the update dialog.
        CalendarActivityTest.idle();
        CalendarActivityTest.latestDialog().findViewById(R.id.current_year).performClick();
        CalendarActivityTest.idle();
        // Twelve pages, one per month, shows the picker reached a year that has pages even though
        // the clock's year has none.
        assertEquals(12, CalendarActivityTest.pager(activity).getAdapter().getCount());
    }
}
