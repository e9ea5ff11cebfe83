/*
 * Tests the web page screen by calling its WebViewClient directly, as the WebView would when a
 * link is followed. Custom schemes start app screens or the shop, web links open as a Custom Tab,
 * asset pages load in the same view, and date and lunar links become new all-day calendar events.
 * Further tests cover the toolbar title, a menu item shown only on the payday page, going back
 * with the interstitial, and the use count, which stays at 4 when ads are removed.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The calendar's web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The page to load is passed in the "url" extra; idling lets the first load and ad setup run.
     */
    static WebActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        CalendarActivityTest.idle();
        return activity;
    }

    /**
     * true means the app handled the link itself, so the WebView does not load it.
     */
    static boolean tap(WebActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Removes the next started intent and returns its target class; only valid for intents aimed
     * at a component.
     */
    static String started(WebActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linksOpenTheAppsScreensTheShopAndTheWeb() {
        WebActivity activity = open("file:///android_asset/index.html");
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());

        // Each custom scheme is handled by the app and starts its screen, checked right after each
        // tap.
        assertTrue(tap(activity, "note:"));
        assertEquals(NoteActivity.class.getName(), started(activity));
        assertTrue(tap(activity, "holiday:"));
        assertEquals(HolidayActivity.class.getName(), started(activity));
        assertTrue(tap(activity, "czod:"));
        assertEquals(CzodActivity.class.getName(), started(activity));
        assertTrue(tap(activity, "pen:"));
        // The shop link under the default language; thePenLinkFollowsTheLanguage shows the Chinese
        // one.
        assertEquals("https://shope.ee/example", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(tap(activity, "https://www.anm.gov.my/"));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.anm.gov.my/", tab.getDataString());
        // A plain web link opens as ACTION_VIEW carrying a Custom Tabs session extra.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION")); // a Custom Tab

        // An asset page is also handled, but it loads in the same WebView and starts nothing.
        assertTrue(tap(activity, "file:///android_asset/gaji.html"));
        assertEquals("file:///android_asset/gaji.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void dateAndLunarLinksAddAnAllDayEvent() {
        WebActivity activity = open("file:///android_asset/gaji.html");
        // The fields are begin day, month, year, end day, month, year, then the title; month 1 in
        // the link becomes Calendar.JANUARY (0).
        assertTrue(tap(activity, "date:24,1,2025,24,1,2025,Payday"));
        assertEvent(shadowOf(activity).getNextStartedActivity(), 24, java.util.Calendar.JANUARY, "Payday");
        // For lunar links the last field picks the title: 1 gives 初一 and 15 gives 十五.
        assertTrue(tap(activity, "lunar:29,1,2025,29,1,2025,1"));
        assertEvent(shadowOf(activity).getNextStartedActivity(), 29, java.util.Calendar.JANUARY, "初一");
        assertTrue(tap(activity, "lunar:12,2,2025,12,2,2025,15"));
        assertEvent(shadowOf(activity).getNextStartedActivity(), 12, java.util.Calendar.FEBRUARY, "十五");
    }

    /**
     * ACTION_EDIT with the event MIME type opens the calendar's new-event editor with these
     * extras.
     */
    private static void assertEvent(Intent intent, int day, int month, String title) {
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertTrue(intent.getBooleanExtra("allDay", false));
        assertEquals(title, intent.getStringExtra("title"));
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.setTimeInMillis(intent.getLongExtra("beginTime", 0));
        assertEquals(2025, begin.get(java.util.Calendar.YEAR));
        assertEquals(month, begin.get(java.util.Calendar.MONTH));
        assertEquals(day, begin.get(java.util.Calendar.DAY_OF_MONTH));
        // 60 × 60 × 1000 = 3,600,000 ms after the start, with a tolerance of one second.
        assertEquals(begin.getTimeInMillis() + 60 * 60 * 1000, intent.getLongExtra("endTime", 0), 1000.0); // an hour past that day
    }

    @Test
    @Config(qualifiers = "zh")
    public void thePenLinkFollowsTheLanguage() {
        WebActivity activity = open("file:///android_asset/index_zh.html");
        tap(activity, "pen:");
        assertEquals("https://www.vendor.example/dictionary-pen/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTitleFollowsThePageAndTheAnmItemShowsOnPaydayPages() {
        WebActivity activity = open("file:///android_asset/index.html");
        WebView webView = activity.findViewById(R.id.webView);
        // The shadow WebView loads nothing, so onPageFinished is called by hand; String.valueOf
        // makes a null title compare as "null" on both sides.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
        assertEquals(String.valueOf(webView.getTitle()), String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The index page hides the ANM menu item.
        assertFalse(menu.findItem(R.id.menu_anm).isVisible());

        WebActivity gaji = open("file:///android_asset/gaji.html");
        menu = new RoboMenu(gaji);
        gaji.onCreateOptionsMenu(menu);
        // The payday page shows it, and choosing it opens the agency's site.
        assertTrue(menu.findItem(R.id.menu_anm).isVisible());
        shadowOf(gaji).clickMenuItem(R.id.menu_anm);
        assertEquals("https://www.anm.gov.my/", shadowOf(gaji).getNextStartedActivity().getDataString());
    }

    @Test
    public void backStepsBackAndShowsTheInterstitialOfEveryFifthUse() {
        // The use count is set just below five before the screen opens.
        CalendarActivityTest.prefs().edit().putInt("appUsedCount", 4).commit();
        WebActivity activity = open("file:///android_asset/index.html");
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // The interstitial is loaded before back is pressed.
        assertNotNull(activity.interstitialAd);
        WebView webView = activity.findViewById(R.id.webView);
        // With history to go back to, back steps the page back instead of closing the screen.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The ad reference is cleared once the interstitial has been shown and dismissed.
        assertNull(activity.interstitialAd); // shown and dismissed
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noAdsOnceTheyAreRemoved() {
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).putInt("appUsedCount", 4).commit();
        WebActivity activity = open("file:///android_asset/index.html");
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        assertNull(activity.interstitialAd);
        // With ads removed the stored use count is left at 4.
        assertEquals(4, CalendarActivityTest.prefs().getInt("appUsedCount", 0));
    }
}
