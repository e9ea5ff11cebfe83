/*
 * Runs the calendar without the Play services shadow, so Play services count as missing. With ads
 * on, the calendar finishes at once and starts HwActivity in its place. HwActivity shows a toolbar
 * titled with the app name and its huangli button. When "isAdsDisabled" is set, the calendar stays
 * open.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calendar on a device without Play services, as Robolectric's host is. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesMissingTest {

    @Test
    public void withAdsOnTheCalendarHandsOverToHwActivity() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // isFinishing is true right after setup, so the hand-over happens during creation.
        assertTrue(calendar.isFinishing());
        assertEquals(HwActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

        // HwActivity is built on its own, because Robolectric records the started intent but does
        // not launch it.
        HwActivity hw = Robolectric.buildActivity(HwActivity.class).setup().get();
        assertTrue(((Toolbar) hw.findViewById(R.id.toolbar)).isShown());
        assertEquals(hw.getString(R.string.app_name), hw.getSupportActionBar().getTitle().toString());
        assertEquals(hw.getString(R.string.huangli), ((Button) hw.findViewById(R.id.huangliButton)).getText().toString());
    }

    @Test
    public void withAdsRemovedTheCalendarStays() {
        // The flag has to be committed before the calendar is built, since the check runs during
        // creation.
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertFalse(calendar.isFinishing());
    }
}
