/*
 * Tests the home-screen widget through the widget host shadow, which passes a provider-wide update
 * to each of that provider's widgets. Each check reads the resource id of the month picture the
 * widget shows. A plain widget shows the current month, opens the calendar when its picture is
 * tapped and offers the upgrade on next. With the pro flag set, previous and next step through the
 * month pictures, and next stops at the last one.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The calendar's home-screen widget in June 2025. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTest {

    static int picture(View widget) {
        // getCreatedFromResId gives the drawable resource the image was made from.
        return shadowOf(((ImageView) widget.findViewById(R.id.widgetImageView2)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the widget's view as it stands after the click, since an update replaces what was
     * shown.
     */
    static View tap(ShadowAppWidgetManager manager, int id, int view) {
        manager.getViewFor(id).findViewById(view).performClick();
        CalendarActivityTest.idle();
        return manager.getViewFor(id);
    }

    static String next(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsThisMonthAndStepsThroughTheSetWhenPro() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the layout and runs the provider's update, so the picture is ready
        // at once.
        int plain = manager.createWidget(MyWidgetProvider.class, R.layout.widget_view);
        assertEquals(R.drawable.jun2, picture(manager.getViewFor(plain)));
        tap(manager, plain, R.id.widgetImageView2);
        assertEquals(CalendarActivity.class.getName(), next(app));
        tap(manager, plain, R.id.nex);
        assertEquals(UpgradeWidget.class.getName(), next(app));

        // The flag is set before the second widget is made; the plain widget made above is not
        // checked again.
        CalendarActivityTest.prefs().edit().putBoolean("proWidget", true).commit();
        int pro = manager.createWidget(MyWidgetProvider.class, R.layout.widget_view);
        // Previous from June shows May, and next brings June back.
        assertEquals(R.drawable.may2, picture(tap(manager, pro, R.id.pre)));
        assertEquals(R.drawable.jun2, picture(tap(manager, pro, R.id.nex)));
        // June reaches December in six steps, so the seventh tap shows the set does not go past
        // December.
        for (int i = 0; i < 7; i++) {
            tap(manager, pro, R.id.nex);
        }
        assertEquals(R.drawable.dec2, picture(manager.getViewFor(pro))); // the set ends with December 2025
    }
}
