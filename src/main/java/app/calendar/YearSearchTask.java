/*
 * Runs a zodiac year search in the background and gives the result to a NoteListAdapter. A null
 * result from a query error makes the adapter show its exit dialog.
 */
package app.calendar;

import android.os.AsyncTask;

import java.util.List;

public class YearSearchTask extends AsyncTask<String, Void, List<YearEntry>>{
	private NotesDatabase db;
	private NoteListAdapter adapter;
	
	public YearSearchTask(NotesDatabase db, NoteListAdapter a){
		this.db = db;
		this.adapter = a;
	}
	
	@Override
	protected List<YearEntry> doInBackground(String... params) {
		// Only the first parameter is used as the keyword.
		return db.searchYears(params[0]);
	}
	
	@Override
	protected void onPostExecute(List<YearEntry> result){
		adapter.updateItems(result);
	}

}
