/*
 * Runs the notes screen on the real clock rather than a fixed date, so the month window is checked
 * whatever month the tests run in. Notes are stored 0, 1 and 10 months from the 15th of the
 * current month. Only the first two may be listed, in date order. Labels come from the screen's
 * rows through NoteActivityTest.label.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.calendar.NotesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The notes screen on this machine's clock: its month list at any time of the year. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityAfterDataYearsTest {

    /**
     * Returns the label it stored, so the test can compare rows against it. The 15th exists in
     * every month, so adding months never clamps the day. The label pattern with the English
     * locale gives the same d/M/yyyy (weekday) form as the app's own notes. The note time is
     * stored as the millisecond string.
     */
    private static String store(NotesDatabase notes, int monthsOn) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.add(Calendar.MONTH, monthsOn);
        String label = new SimpleDateFormat("d/M/yyyy (EEEE)", Locale.ENGLISH).format(day.getTime());
        notes.addNote(label, "Note " + monthsOn, String.valueOf(day.getTimeInMillis()));
        return label;
    }

    @Test
    public void listsThisMonthAndTheNextOnlyAcrossTheYearsEnd() {
        NotesDatabase notes = CalendarActivityTest.notes();
        String thisMonth = store(notes, 0);
        // In December this lands in January of the next year, which the screen must still count as
        // next month.
        String nextMonth = store(notes, 1);
        // Ten months on is outside the two-month window from any start month. The note must not
        // slip in through a month and year text match.
        store(notes, 10); // "1/yyyy" and "2/yyyy" are within "11/yyyy" and "12/yyyy"
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Exactly two rows: this month's note and next month's.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(thisMonth, NoteActivityTest.label(list, 0));
        assertEquals(nextMonth, NoteActivityTest.label(list, 1));
    }
}
