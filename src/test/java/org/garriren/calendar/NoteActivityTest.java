/*
 * Tests the notes screen with three notes, dated June, July and September 2025, that the @Before
 * method adds before each test. The list shows this month's and next month's notes until the
 * switch asks for all. Search runs in the background; finishSearches waits for it, and other
 * screens' tests use that helper too. Search matches case-insensitively and marks the match in
 * red, and back leaves search before it closes the screen. The ad tests use the same
 * "appUsedCount" and "isAdsDisabled" keys as the other screens.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.calendar.NotesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The notes screen in June 2025. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Before
    public void notes() {
        // The notes go in through the shared database helper before the activity is built, so the
        // screen's first load already sees them.
        NotesDatabase notes = CalendarActivityTest.notes();
        notes.addNote("18/6/2025 (Wednesday)", "Dentist", "1750204800000");
        notes.addNote("3/7/2025 (Thursday)", "Ali's birthday", "1751500800000");
        notes.addNote("5/9/2025 (Friday)", "Trip to Penang", "1757030400000");
    }

    /** Lets the screen's background searches finish and hand their results over. */
    static void finishSearches() throws Exception {
        // Queues a marker on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in order.
        // When the marker runs, every search queued before it has finished its background work.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The ten-second bound makes a stuck search fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs the searches' result callbacks, which update the
        // adapter and empty view.
        CalendarActivityTest.idle();
    }

    /**
     * Reads the date label of a freshly inflated row at the given position.
     */
    static String label(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.tv_label)).getText().toString();
    }

    @Test
    public void listsThisAndNextMonthsNotesOrAll() {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // In June 2025 the window is June and July, so the September note stays out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("18/6/2025 (Wednesday)", label(list, 0));
        assertEquals("3/7/2025 (Thursday)", label(list, 1));
        ((Switch) activity.findViewById(R.id.switchHoliday)).setChecked(true);
        assertEquals(3, list.getAdapter().getCount());
        ((Switch) activity.findViewById(R.id.switchHoliday)).setChecked(false);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void searchFindsNotesByTextAndBackRestoresTheList() throws Exception {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        CalendarActivityTest.idle();
        ListView list = activity.findViewById(android.R.id.list);
        TextView empty = activity.findViewById(android.R.id.empty);
        shadowOf(activity).clickMenuItem(R.id.menuSearch);
        EditText search = activity.getSupportActionBar().getCustomView().findViewById(R.id.searchUtilText);

        // The upper-case query still finds the lower-case word, so matching ignores case.
        search.setText("BIRTH");
        finishSearches();
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        Spanned text = (Spanned) ((TextView) item.findViewById(R.id.tv_text)).getText();
        assertEquals("Ali's birthday", text.toString()); // the note as written, its match in red
        ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        // Six characters come before the match in the note, so the span runs from 6 to 11, the
        // five letters of the match in the note's own case.
        assertEquals(6, text.getSpanStart(red[0]));
        assertEquals(11, text.getSpanEnd(red[0]));

        search.setText("opera");
        finishSearches();
        assertEquals(0, list.getAdapter().getCount());
        // A query with no match leaves the list empty and shows annual_results_empty.
        assertEquals(activity.getString(R.string.annual_results_empty), empty.getText().toString());

        search.setText("");
        finishSearches();
        // Clearing the query clears the empty view's message too.
        assertEquals("", empty.getText().toString());

        // Back first leaves search: the list returns to the two-month view, the action bar shows,
        // and the screen stays open.
        activity.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void theInterstitialOfEveryFifthUseShowsOnBack() {
        // With the stored use count at 4, the screen loads a banner and an interstitial.
        CalendarActivityTest.prefs().edit().putInt("appUsedCount", 4).commit();
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        CalendarActivityTest.idle();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertNotNull(activity.interstitialAd);
        // Back consumes the interstitial, nulling the field, and still finishes the screen.
        activity.onBackPressed();
        assertNull(activity.interstitialAd);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdsOnceTheyAreRemoved() {
        // isAdsDisabled overrides the use count: the container is gone and no interstitial is
        // loaded.
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).putInt("appUsedCount", 4).commit();
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        CalendarActivityTest.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertNull(activity.interstitialAd);
    }
}
