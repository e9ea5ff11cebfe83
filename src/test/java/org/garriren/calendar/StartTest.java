/*
 * Tests that the launcher screen hands over to the calendar and finishes, and that the calendar
 * opened from that intent shows the current month. The calendar is built from the exact intent the
 * splash started, so any extras carry over. The Play services shadow makes the availability check
 * succeed on this host.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class StartTest {

    @Test
    public void launcherOpensCalendarOnThisMonth() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        // Runs work posted to the main looper so the pager and date text hold their final values.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = calendar.findViewById(R.id.calendar_pager);
        assertEquals(12, pager.getAdapter().getCount());
        // Twelve pages, one per month, with January at 0, put June at index 5, which matches
        // Calendar.JUNE.
        assertEquals(5, pager.getCurrentItem()); // June 2025, the tests' day
        assertEquals("15/6/2025 (Sunday)", ((TextView) calendar.findViewById(R.id.date_text)).getText().toString());
    }
}
