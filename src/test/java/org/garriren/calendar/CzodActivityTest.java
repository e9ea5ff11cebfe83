/*
 * Covers the Chinese zodiac screen for 2025. It checks the link from the calendar's pages, the 12
 * animal rows with their years, ages and pictures, and search by year. Back must leave search mode
 * before it closes the screen. The ad checks use the same preference keys as the other screens:
 * "appUsedCount" sets whether an interstitial is loaded, and "isAdsDisabled" turns off both the
 * banner and the interstitial. The open helper builds the activity through setup and then idles
 * the main looper, so work posted during creation has finished before any assertion.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Chinese zodiac in 2025, the year of the snake. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class CzodActivityTest {

    static CzodActivity open() {
        CzodActivity activity = Robolectric.buildActivity(CzodActivity.class).setup().get();
        // Idling runs the runnables that setup posted, such as list filling or ad setup, before
        // the caller looks at the views.
        CalendarActivityTest.idle();
        return activity;
    }

    @Test
    public void theCalendarsPagesOpenIt() throws Exception {
        CalendarActivity calendar = CalendarActivityTest.start();
        // The calendar's page item with the czod: link must start CzodActivity; only the class
        // name of the recorded intent is compared.
        CalendarActivityTest.tap(calendar, 5, "czod:");
        assertEquals(CzodActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheAnimalsWithTheirYearsAgesAndPictures() {
        CzodActivity activity = open();
        // The header joins the year label, the year, and the year's animal in English and Chinese.
        assertEquals(activity.getString(R.string.chinese_year) + " 2025: Snake 蛇", ((TextView) activity.findViewById(R.id.birthday)).getText().toString());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Rat\n子鼠", HolidayActivityTest.cell(list, 0, R.id.zodiac_title));
        // Ages count the birth year itself as 1. For example, 1936 gives 2025 - 1936 + 1 = 90, and
        // 1948 gives 78.
        assertTrue(HolidayActivityTest.cell(list, 0, R.id.text_years).startsWith("1936 (90) 1948 (78) "));
        // Row 5 is the snake, the 2025 animal. Its last year, 2025, gets age 1.
        assertTrue(HolidayActivityTest.cell(list, 5, R.id.text_years).endsWith("2013 (13) 2025 (1) "));
        // Row 6 runs one year past the current year. Its 2026 entry carries no age and no trailing
        // space.
        assertTrue(HolidayActivityTest.cell(list, 6, R.id.text_years).endsWith("2014 (12) 2026"));
        // getView with a null convertView inflates a fresh row, so the picture is checked on a
        // real view.
        View item = list.getAdapter().getView(11, null, list);
        assertNotNull(((ImageView) item.findViewById(R.id.zodiac_symbol)).getDrawable());
    }

    @Test
    public void searchFindsTheAnimalOfAYearAndBackLeavesSearchFirst() throws Exception {
        CzodActivity activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // Clicking the search item swaps a search field into the action bar's custom view, and the
        // field is found there.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText search = activity.getSupportActionBar().getCustomView().findViewById(R.id.search_bar_edit_text);
        search.setText("1990");
        // The filter runs off the main thread. finishSearches waits for it and delivers its result
        // before the count is read.
        NoteActivityTest.finishSearches();
        assertEquals(1, list.getAdapter().getCount());
        // 1990 is a horse year, so exactly one row is left.
        assertEquals("Horse\n午马", HolidayActivityTest.cell(list, 0, R.id.zodiac_title));

        search.setText("1850");
        NoteActivityTest.finishSearches();
        // A year no row lists leaves the adapter empty, and the empty view shows not_found.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.not_found), ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());

        // The first back only leaves search mode and restores all 12 rows. The activity must not
        // finish.
        activity.onBackPressed();
        assertEquals(12, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // In search mode the search item is a close icon that leaves search too.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Entering search again may inflate a new custom view, so the field is looked up afresh.
        search = activity.getSupportActionBar().getCustomView().findViewById(R.id.search_bar_edit_text);
        search.setText("1990");
        NoteActivityTest.finishSearches();
        // The second click on the same menu id comes while search is open, so it closes search
        // instead of opening it.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(12, list.getAdapter().getCount());
        // Zero here means DISPLAY_SHOW_CUSTOM was cleared, so the search bar is gone from the
        // action bar.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);

        // Outside search mode, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInterstitialOfEveryFifthUseShowsOnBack() {
        // With the stored use count at 4, opening the screen loads an interstitial as well as the
        // banner.
        CalendarActivityTest.prefs().edit().putInt("appUsedCount", 4).commit();
        CzodActivity activity = open();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertNotNull(activity.interstitialAd);
        // Back consumes the loaded interstitial and sets the field back to null.
        activity.onBackPressed();
        assertNull(activity.interstitialAd);
    }

    @Test
    public void noAdsOnceTheyAreRemoved() {
        // isAdsDisabled wins over the use count: the container is hidden and no interstitial is
        // loaded.
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).putInt("appUsedCount", 4).commit();
        CzodActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        assertNull(activity.interstitialAd);
    }
}
