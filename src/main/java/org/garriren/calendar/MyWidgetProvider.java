/*
 * Drives a home-screen widget showing one of 24 month images across two years: indices 0 to 11
 * serve the year before baseYear, and 12 to 23 serve every other year. onUpdate picks today's
 * image and makes a tap on it open CalendarActivity. It wires the previous and next buttons either
 * to broadcasts back to this provider, when proWidget is on, or to UpgradeWidget. onReceive moves
 * currentIndex one step per broadcast and pushes the new image. Navigation state is static because
 * each broadcast gets a new provider instance, so it lasts only while the process lives.
 */
package org.garriren.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {
    private static int currentMonth;
    private static int currentYear;
    private static int currentIndex;
    /**
     * Filled by loadImageIds per instance; only positions 0 to 23 are read. A second call on the
     * same instance appends another copy and leaves those positions unchanged.
     */
    ArrayList<Integer> imageIds = new ArrayList<>();
    /**
     * With 2025 here, only the year 2024 maps to the first twelve images; 2025 and any other year
     * use the second twelve.
     */
    private int baseYear = 2025;
    private static boolean proEnabled;
    /**
     * Set on the first navigation tap and never set back to false, so the reset checks in
     * onReceive only apply before that first tap.
     */
    private static boolean navigated;

    /**
     * Pushes the views to every placed instance of this provider at once, through its
     * ComponentName.
     */
    public static void updateWidget(Context context, RemoteViews views) {
        ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, views);
    }

    private void loadImageIds() {
        imageIds.add(R.drawable.ma);
        imageIds.add(R.drawable.fe);
        imageIds.add(R.drawable.mar);
        imageIds.add(R.drawable.apr);
        imageIds.add(R.drawable.may);
        imageIds.add(R.drawable.jun);
        imageIds.add(R.drawable.jul);
        imageIds.add(R.drawable.aug);
        imageIds.add(R.drawable.sep);
        imageIds.add(R.drawable.ja);
        imageIds.add(R.drawable.nov);
        imageIds.add(R.drawable.dec);
        imageIds.add(R.drawable.ma2);
        imageIds.add(R.drawable.fe2);
        imageIds.add(R.drawable.mar2);
        imageIds.add(R.drawable.apr2);
        imageIds.add(R.drawable.may2);
        imageIds.add(R.drawable.jun2);
        imageIds.add(R.drawable.jul2);
        imageIds.add(R.drawable.aug2);
        imageIds.add(R.drawable.sep2);
        imageIds.add(R.drawable.ja2);
        imageIds.add(R.drawable.nov2);
        imageIds.add(R.drawable.dec2);
    }

    /**
     * Reads proWidget into the static proEnabled; the result does not depend on the widget id
     * passed in.
     */
    public static void loadProSetting(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences= context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        proEnabled = sharedPreferences.getBoolean("proWidget", false);
    }

    /**
     * Both buttons use request code 0; their different actions keep the two PendingIntents
     * distinct.
     */
    protected PendingIntent createPendingBroadcast(Context context, String tag) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(tag);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loadImageIds();
        if ("previousTag".equals(intent.getAction())) {
            // Before any navigation, an index of 0 is recomputed from today. For example, March
            // 2025 gives month 2 plus 12, which is index 14.
            if (currentIndex == 0 && !navigated){
                Calendar calendar = Calendar.getInstance();
                currentMonth = calendar.get(Calendar.MONTH);
                currentYear = calendar.get(Calendar.YEAR);
                currentIndex = currentYear == (baseYear - 1) ? currentMonth : (currentMonth + 12);
            }

            // Only January 2024 still gives 0 here. It is moved to 12, so the first previous tap
            // shows index 11.
            if (currentIndex < 1 && !navigated) {
                currentIndex = currentMonth + 12;
            }
            navigated = true;

            currentIndex--;
            // Clamps at the first image instead of wrapping.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
            views.setImageViewResource(R.id.widgetImageView2, imageIds.get(currentIndex));
            updateWidget(context, views);
        } else if ("nextTag".equals(intent.getAction())) {
            if (currentIndex == 0 && !navigated){
                Calendar calendar = Calendar.getInstance();
                currentMonth = calendar.get(Calendar.MONTH);
                currentYear = calendar.get(Calendar.YEAR);
                currentIndex = currentYear == (baseYear - 1) ? currentMonth : (currentMonth + 12);
            }

            if (currentIndex < 1 && !navigated) {
                currentIndex = currentMonth + 12;
            }
            navigated = true;

            currentIndex++;
            // Clamps at the last image. For December 2025, 11 + 12 = 23, so next stays on 23.
            if (currentIndex > 23) {
                currentIndex = 23;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
            views.setImageViewResource(R.id.widgetImageView2, imageIds.get(currentIndex));
            updateWidget(context, views);
        }
        // Standard widget broadcasts, such as updates, are dispatched by the superclass to
        // onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        Intent intent = new Intent(context, CalendarActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent proIntent = new Intent(context, UpgradeWidget.class);
        PendingIntent proPendingIntent = PendingIntent.getActivity(context, 0, proIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        views.setOnClickPendingIntent(R.id.widgetImageView2, pendingIntent);

        // Each pass reads the same preference. With no ids, the static proEnabled keeps its
        // earlier value.
        for (int i = 0; i < N; i++) {
            loadProSetting(context, appWidgetManager, appWidgetIds[i]);
        }
        if (proEnabled) {
            views.setOnClickPendingIntent(R.id.pre, createPendingBroadcast(context, "previousTag"));
            views.setOnClickPendingIntent(R.id.nex, createPendingBroadcast(context, "nextTag"));
        }
        else {
            views.setOnClickPendingIntent(R.id.pre, proPendingIntent);
            views.setOnClickPendingIntent(R.id.nex, proPendingIntent);
        }
        // Every update resets the index to today's month without clearing navigated, so later taps
        // step from this position.
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        loadImageIds();
        // For example, May 2024 gives index 4, and May 2025 gives 4 + 12 = 16.
        if (currentYear == (baseYear - 1)) {
            currentIndex = currentMonth;
            views.setImageViewResource(R.id.widgetImageView2, imageIds.get(currentMonth));
        }
        else {
            currentIndex = currentMonth + 12;
            views.setImageViewResource(R.id.widgetImageView2, imageIds.get(currentMonth + 12));
        }

        updateWidget(context, views);
    }
}
