/*
 * Runs a note text search off the main thread and hands the result to a SearchResultAdapter.
 */
package app.calendar;

import android.os.AsyncTask;

import java.util.List;

public class NoteSearchTask extends AsyncTask<String, Void, List<CalendarDay>>{
	private NotesDatabase db;
	private SearchResultAdapter listener;
	
	public NoteSearchTask(NotesDatabase db, SearchResultAdapter listener){
		this.db = db;
		this.listener = listener;
	}

	@Override
	protected List<CalendarDay> doInBackground(String... args) {
		
		// Only the first argument is used as the keyword.
		return db.searchNotesByText(args[0]);
	}
	
	@Override
	protected void onPostExecute(List<CalendarDay> result) {
		// result is null when the query failed, because searchNotesByText returns null on
		// SQLiteException.
		listener.setItems(result);				
	}

}
