/*
 * Exercises the agenda's other screens: WebActivity pages, settings and the month widget.
 * WebActivity takes its page from the "url" extra, and its WebViewClient claims each tapped link:
 * date and lunar links become calendar edit intents, web links open outside, and asset pages load
 * in place. The ad view follows "isAdsDisabled" in the shared preferences on both WebActivity and
 * SettingsActivity. The widget test renders the provider's layout through ShadowWidgetHost and
 * reads the month image and its click.
 */
package org.selvirio.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import info.garriren.calendar.R;

import org.garriren.calendar.ShadowWidgetHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** The agenda's web pages, settings and widget. */
@RunWith(RobolectricTestRunner.class)
public class AgendaScreensTest {

    /**
     * The page loads from the "url" extra; draining the looper lets that load and any posted ad
     * work run.
     */
    static WebActivity page(String url) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        AgendaActivityTest.idle();
        return activity;
    }

    static Intent tap(WebActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        // The client must claim the link by returning true; the intent it starts is then returned.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    static Calendar time(Intent event, String extra) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(event.getLongExtra(extra, 0));
        return time;
    }

    @Test
    public void dateLinksAddEventsToTheCalendar() {
        WebActivity activity = page("file:///android_asset/holiday.html");
        assertEquals("file:///android_asset/holiday.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // A date link lists day, 1-based month and year for start and end, then the title, so
        // month 1 becomes JANUARY; the event is all-day.
        Intent event = tap(activity, "date:29,1,2025,30,1,2025,Chinese New Year");
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Chinese New Year", event.getStringExtra("title"));
        assertTrue(event.getBooleanExtra("allDay", false));
        assertEquals(29, time(event, "beginTime").get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, time(event, "beginTime").get(Calendar.MONTH));
        assertEquals(2025, time(event, "beginTime").get(Calendar.YEAR));
        Calendar end = time(event, "endTime");
        // The end is read an hour earlier and must still fall on the 30th, the day the link gives.
        end.add(Calendar.HOUR, -1);
        assertEquals(30, end.get(Calendar.DAY_OF_MONTH));

        // A lunar link's last field is the lunar day, and it becomes the title: 1 gives 初一 and 15
        // gives 十五.
        assertEquals("初一", tap(activity, "lunar:29,1,2025,29,1,2025,1").getStringExtra("title"));
        assertEquals("十五", tap(activity, "lunar:12,2,2025,12,2,2025,15").getStringExtra("title"));
        // Web links start an outside viewer with the link as data.
        assertEquals("http://www.anm.gov.my/", tap(activity, "http://www.anm.gov.my/").getDataString());

        WebView webView = activity.findViewById(R.id.webView);
        // Asset pages are claimed too but load in the same WebView instead of starting an
        // activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/gaji.html"));
        assertEquals("file:///android_asset/gaji.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePayStatementItemShowsOnPaydayPages() {
        WebActivity holiday = page("file:///android_asset/holiday.html");
        RoboMenu menu = new RoboMenu(holiday);
        holiday.onCreateOptionsMenu(menu);
        // The pay statement item is hidden on every page but gaji.
        assertFalse(menu.findItem(R.id.penyata).isVisible());

        WebActivity gaji = page("file:///android_asset/gaji.html");
        menu = new RoboMenu(gaji);
        gaji.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.penyata).isVisible());
        // On gaji it opens the same outside site as the page's web link.
        shadowOf(gaji).clickMenuItem(R.id.penyata);
        assertEquals("http://www.anm.gov.my/", shadowOf(gaji).getNextStartedActivity().getDataString());
    }

    @Test
    public void backLeavesWithOrWithoutAds() {
        // Ads show unless the flag is set, and back finishes the page either way.
        WebActivity withAds = page("file:///android_asset/school.html");
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.ads).getVisibility());
        withAds.onBackPressed();
        assertTrue(withAds.isFinishing());

        AgendaActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        WebActivity withoutAds = page("file:///android_asset/school.html");
        assertEquals(View.GONE, withoutAds.findViewById(R.id.ads).getVisibility());
        withoutAds.onBackPressed();
        assertTrue(withoutAds.isFinishing());
    }

    @Test
    public void settingsShareTheApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AgendaActivityTest.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads).getVisibility());
        ListView entries = activity.getFragmentManager().findFragmentById(R.id.agenda_settings_fragment).getView().findViewById(android.R.id.list);
        // The first settings entry shares the app through a chooser titled with shareuse; the
        // wrapped intent carries the app name as subject and the sharedes text, a newline and the
        // store link as text.
        entries.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.shareuse), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.appName), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.sharedes) + "\nhttps://play.google.com/store/apps/details?id=info.garriren.calendar",
                share.getStringExtra(Intent.EXTRA_TEXT));

        AgendaActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        // The flag is read when the screen is created, so only a new instance hides the ads.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
    }

    @Test
    @Config(shadows = ShadowWidgetHost.class)
    public void theWidgetShowsThisMonthAndOpensTheAgenda() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget renders the provider's layout; its image is the current month's
        // drawable, jun for June, and a click starts AgendaActivity from the application.
        int widget = manager.createWidget(MyWidgetProvider.class, R.layout.widget_demo);
        ImageView image = manager.getViewFor(widget).findViewById(R.id.widget_image);
        assertEquals(R.drawable.jun, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertEquals(AgendaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
