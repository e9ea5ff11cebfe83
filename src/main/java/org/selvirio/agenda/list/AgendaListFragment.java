/*
 * Lists the device calendar's events that start from now on, ordered by start time, each row
 * showing a medium date with a short time followed by the title. refresh requests the
 * read-calendar permission when it is missing and shows an empty list meanwhile; the permission
 * callback calls refresh again once access is granted.
 */
package org.selvirio.agenda.list;

import android.Manifest;
import android.app.ListFragment;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.ArrayAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The upcoming events of the device's calendar, in the panel under the month pages.
 */
public class AgendaListFragment extends ListFragment {

    public void refresh() {
        List<String> events = new ArrayList<>();
        // While the request is pending the list is set to an empty adapter below; the request code
        // 1 is not checked when the answer returns.
        if (getActivity().checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, 1);
        } else {
            // Projects title then start, so column 0 is the title and column 1 the start in
            // milliseconds; events starting at or after the current time pass, sorted by start.
            Cursor cursor = getActivity().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                    CalendarContract.Events.DTSTART + " >= ?", new String[]{String.valueOf(System.currentTimeMillis())},
                    CalendarContract.Events.DTSTART);
            // Without a calendar on the device there is no provider, and no cursor.
            if (cursor != null) {
                DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                while (cursor.moveToNext()) {
                    // Each row is the formatted start, two spaces, then the title.
                    events.add(format.format(new Date(cursor.getLong(1))) + "  " + cursor.getString(0));
                }
                cursor.close();
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, events));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result array from a cancelled request, leaves the empty list in
        // place.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refresh();
        }
    }
}
