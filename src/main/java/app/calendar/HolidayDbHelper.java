/*
 * Installs a prebuilt holiday database from the app's assets and reads holidays from it.
 * prepareDatabase opens the database through SQLiteOpenHelper, whose onCreate or onUpgrade
 * callback only raises a flag. Afterwards, a fresh file is overwritten with the asset copy, while
 * a version increase first saves the current file under an "old_" name and then overwrites it.
 * getHolidays queries the copied holiday table and maps each row to an EventItem. prepareDatabase
 * has to run before getHolidays after install or a version change, because onCreate itself builds
 * no tables.
 */
package app.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HolidayDbHelper extends SQLiteOpenHelper {
    private static String databaseDir = "/data/data/example.calendar/databases/";
    private static String databaseFileName = "holiday.db";
    private static String databasePath = databaseDir + databaseFileName;
    private static String oldDatabasePath = databaseDir + "old_" + databaseFileName;
    private final Context context;
    private boolean created = false;
    private boolean upgraded = false;

    public HolidayDbHelper(Context context) {
        super(context, databaseFileName, null, 14);
        this.context = context;
        // The static default paths are replaced with the context's real database directory, and
        // since they are static the new values are shared by every instance.
        databasePath = context.getDatabasePath(databaseFileName).getAbsolutePath();
        oldDatabasePath = context.getDatabasePath("old_" + databaseFileName).getAbsolutePath();
    }

    private void copyDatabaseFromAssets() throws IOException {
        // Closes the helper's open connection before the file underneath it is overwritten.
        close();
        InputStream inputStream = context.getAssets().open(databaseFileName);
        OutputStream outputStream = new FileOutputStream(databasePath);
        StreamUtils.copyStream(inputStream, outputStream);
        // Opens the freshly copied file through the helper and closes it again right away.
        getWritableDatabase().close();
    }

    public List<EventItem> getHolidays(String cc) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery;
        // An empty string or "all" returns every row; any other value is used as a column name, so
        // "us" gives WHERE "us" = 1 OR national = 1.
        if(cc.equals("") || cc.equals("all")) {
            selectQuery = "SELECT  * FROM " + "holiday" + " ORDER BY date";
        } else {
            // cc names a column, so it is quoted as an identifier
            selectQuery = "SELECT  * FROM " + "holiday" + " WHERE \"" + cc.replace("\"", "\"\"") + "\" = 1 OR national = 1 ORDER BY date";
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<EventItem> holidays = new ArrayList<>();
        while(cursor.moveToNext()) {
            // Columns are read by position (0 id, 1 date, 2 title, 20 description), so the asset
            // table's column order must match.
            int id = cursor.getInt(0);
            String date = cursor.getString(1);
            String title = cursor.getString(2);
            String desc = cursor.getString(20);
            EventItem eventItem = new EventItem(id, date, title, desc);
            holidays.add(eventItem);
        }
        cursor.close();
        // The database is closed after each query, and the next call reopens it through
        // getReadableDatabase.
        db.close();

        return holidays;
    }

    public void prepareDatabase() {
        getWritableDatabase();
        // The flags are set only inside the getWritableDatabase call above and are never reset
        // afterwards.
        if (created) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException ex) {
                throw new Error("Error copying database");
            }
        } else if (upgraded) {
            try {
                // Keeps a copy of the existing file before the asset version replaces it.
                StreamUtils.copyFileByPath(databasePath, oldDatabasePath);
                copyDatabaseFromAssets();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no schema; the content comes entirely from the asset copy made in
        // prepareDatabase.
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgraded = true;
    }
}
