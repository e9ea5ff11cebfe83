/*
 * Fills the home-screen widget: each update builds one RemoteViews that shows a picture for the
 * current month and opens AgendaActivity when tapped, then hands it to updateWidget. updateWidget
 * pushes those views to every widget of this provider, so the ids passed to onUpdate are not used.
 */
package org.selvirio.agenda;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import info.garriren.calendar.R;

import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {
        @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Request code 0 means every update reuses the same PendingIntent for AgendaActivity;
		// Android 12 and later refuse one that is not marked immutable or mutable.
		PendingIntent pi = PendingIntent.getActivity(
			context, 
			0 /* no requestCode */,
			new Intent(context, AgendaActivity.class),
			PendingIntent.FLAG_IMMUTABLE);
		// The layout must contain widget_image, because both the tap target and the month picture
		// are set on that one view.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
			R.layout.widget_demo);
		rv.setOnClickPendingIntent(R.id.widget_image, pi);

        // Calendar.MONTH is zero-based and read in the device's default time zone; on a date in
        // March it returns 2, which equals Calendar.MARCH and selects the mar drawable.
        int month = Calendar.getInstance().get(Calendar.MONTH);

        // The twelve branches cover every value MONTH can return, so exactly one image is set.
        if (month == Calendar.JANUARY) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.jan);
        } else if (month == Calendar.FEBRUARY) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.feb);
        } else if (month == Calendar.MARCH) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.mar);
        } else if (month == Calendar.APRIL) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.apr);
        } else if (month == Calendar.MAY) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.may);
        } else if (month == Calendar.JUNE) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.jun);
        } else if (month == Calendar.JULY) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.jul);
        } else if (month == Calendar.AUGUST) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.aug);
        } else if (month == Calendar.SEPTEMBER) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.sep);
        } else if (month == Calendar.OCTOBER) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.oct);
        } else if (month == Calendar.NOVEMBER) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.nov);
        } else if (month == Calendar.DECEMBER) {
            rv.setImageViewResource(R.id.widget_image, R.drawable.dec);
        }

		updateWidget(context, rv);
    }

	/**
	 * Replaces the views of all widgets of this provider at once, found through its ComponentName
	 * rather than by id; it needs only a Context and finished views.
	 */
	public static void updateWidget(Context context, RemoteViews rv) {
		ComponentName cn = new ComponentName(context, MyWidgetProvider.class);
		AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
	}
}
