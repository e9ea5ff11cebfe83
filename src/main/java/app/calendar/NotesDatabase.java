/*
 * Reads and writes app data through two SQLite helpers: the notes table, with date, note and sort
 * columns, and the czod table of zodiac year entries. Each constructor sets only one helper, so
 * note methods need an instance built from a CalendarDbHelper and year methods need one built from
 * a ZodiacDbHelper. Rows are read by column position: 1 and 2 hold date and note, and 1 to 3 hold
 * asset, title and years. tableName is static and shared, and it is used by updateCodeById and
 * listTableRows.
 */
package app.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class NotesDatabase {

	/**
	 * Static, so calling setTableName on any instance changes the table for every instance.
	 */
	public static String tableName;
	CalendarDbHelper notesHelper;
	ZodiacDbHelper yearsHelper;

	public NotesDatabase(CalendarDbHelper helper){
		this.notesHelper = helper;
	}

	public NotesDatabase(ZodiacDbHelper yh){
		this.yearsHelper = yh;
	}

	public void addNote(String date, String note, String sort){
		// All three values are bound as parameters. sort is stored as given and sets the order of
		// searchNotes and getAllNotes.
		notesHelper.getWritableDatabase().execSQL("INSERT INTO notes (date, note, sort) VALUES (?, ?, ?) ", new Object[]{date, note, sort});
	}

	public void deleteNote(String date){
		// Deletes every row whose date equals the argument exactly.
		notesHelper.getWritableDatabase().delete("notes", "date= ?", new String[]{date});
	}


	public void updateCodeById(int id, String code){
		ContentValues cv = new ContentValues();
		cv.put("code",code);
		// The id is concatenated into the where clause. setTableName must have been called first.
		notesHelper.getWritableDatabase().update(tableName, cv, "_id=" + id, null);

	}

	public void updateNote(String date, String note){

		ContentValues cv = new ContentValues();
		cv.put("note", note);
		// Changes the note of every row with that exact date. No row is created when none matches.
		notesHelper.getWritableDatabase().update("notes", cv, "date= ?", new String[]{date});

	}

	public List<CalendarDay> searchNotes(String term1, String term2){
		SQLiteDatabase db = notesHelper.getReadableDatabase();
		// Each term is wrapped in % so that it matches anywhere in the date. Rows that match
		// either term come back in sort order.
		Cursor cur = db.rawQuery("SELECT * FROM notes WHERE (date LIKE ? OR date LIKE ?) ORDER BY sort", new String[]{"%" + term1 + "%", "%" + term2 + "%"});
		List<CalendarDay> list = new ArrayList<CalendarDay>();
		while(cur.moveToNext()){
			String date = cur.getString(1);
			String note = cur.getString(2);
			list.add(new CalendarDay(date, note));
		}
		cur.close();
		// The database is closed after reading, whereas getNoteByDate and the keyword searches
		// close only the cursor.
		db.close();
		return list;
	}


	public List<YearEntry> getAllYears(){
		SQLiteDatabase db = yearsHelper.getReadableDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		Cursor cur = db.rawQuery("SELECT * FROM czod", null);
		List<YearEntry> list = new ArrayList<YearEntry>();
		while(cur.moveToNext()){
			String asset = cur.getString(1);
			String title = cur.getString(2);
			String years = cur.getString(3);
			list.add(new YearEntry(asset, title, years));
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * Returns the note of the first matching row, or an empty string when no row matches.
	 */
	public String getNoteByDate(String date){
		SQLiteDatabase db = notesHelper.getReadableDatabase();
		String r="";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM notes WHERE date =?", new String[]{date});
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				r = cursor.getString(2);


			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return r;
	}

	public List<CalendarDay> getAllNotes(){
		SQLiteDatabase db = notesHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM notes ORDER BY sort", null);
		List<CalendarDay> list = new ArrayList<CalendarDay>();
		while(cur.moveToNext()){
			String date = cur.getString(1);
			String note = cur.getString(2);
			list.add(new CalendarDay(date, note));
		}
		cur.close();
		db.close();
		return list;
	}

	public List<String> listTableRows(){
		SQLiteDatabase db = notesHelper.getReadableDatabase();
		Cursor cur =null;
		try{
			// Reads column 1 of every row. A query error is printed and null is returned.
			cur = db.rawQuery("SELECT * FROM " + tableName, null);

			List<String> list = new ArrayList<String>();
			while(cur.moveToNext()){

				String asset = cur.getString(1);
				list.add(asset);
			}
			return list;
		}catch (SQLiteException e){
			e.printStackTrace();
			return null;
		}finally {
			if(cur!=null) {
				cur.close();
			}
		}

	}

	public List<YearEntry> searchYears(String keyword) {
		// An empty keyword returns an empty list without a query. Trimming happens only after this
		// check, so whitespace-only input still runs a query that matches every row.
		if (keyword.equals("")) {
			return new ArrayList<YearEntry>();
		}
		SQLiteDatabase db = yearsHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// The keyword may match any part of the years text, so a partial year also matches.
			cur = db.rawQuery("SELECT * FROM czod WHERE years LIKE ? ORDER BY _id", new String[]{"%" + keyword.trim() + "%"});

			List<YearEntry> list = new ArrayList<YearEntry>();
			while (cur.moveToNext()) {
				String asset = cur.getString(1);
				String title = cur.getString(2);
				String years = cur.getString(3);
				list.add(new YearEntry(asset, title, years));
			}
			return list;
		} catch (SQLiteException e) {
			e.printStackTrace();
			// null signals a query error. YearSearchTask passes it to updateItems, which then
			// shows the unsupported-database dialog.
			return null;
		}finally {
			if(cur!=null) {
				cur.close();

			}
		}

	}

	public List<CalendarDay> searchNotesByText(String keyword) {
		if (keyword.equals("")) {
			return new ArrayList<CalendarDay>();
		}
		SQLiteDatabase db = notesHelper.getReadableDatabase();
		Cursor cur =null;
		try{
			// Results are ordered by the date text, not by the sort column that the other note
			// queries use.
			cur = db.rawQuery("SELECT * FROM notes WHERE note LIKE ? ORDER BY date", new String[]{"%" + keyword.trim() + "%"});

			List<CalendarDay> list = new ArrayList<CalendarDay>();
			while (cur.moveToNext()) {
				String date = cur.getString(1);
				String note = cur.getString(2);
				list.add(new CalendarDay(date, note));
			}
			return list;
		} catch (SQLiteException e) {
			e.printStackTrace();
			// null signals a query error to NoteSearchTask's adapter.
			return null;
		}finally {
			if(cur!=null) {
				cur.close();
			}
		}
	}

	public void setTableName(String s){
		tableName = s;
	}

}
