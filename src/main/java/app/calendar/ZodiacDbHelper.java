/*
 * Creates and fills a twelve-row SQLite table of Chinese zodiac signs when the database file is
 * first created. Each row holds an img key, a two-line name (English, then Chinese) and a
 * comma-separated text list of years that are twelve apart. onUpgrade is empty, so a higher
 * version would leave the existing rows as they are.
 */
package app.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZodiacDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "czoddb";

    public ZodiacDbHelper(Context context) {
        super(context, databaseName, null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // In a new table, AUTOINCREMENT gives the rows ids 1 to 12 in insertion order, with Rat as
        // 1 and Pig as 12.
        db.execSQL("CREATE TABLE IF NOT EXISTS czod ( _id INTEGER PRIMARY KEY AUTOINCREMENT, img TEXT, chizod TEXT, years TEXT )");
        // The Java "\n" puts a real newline inside the SQL literal, and the years stay plain text
        // stepping by 12, for example 1936, 1948.
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('rat', 'Rat\n子鼠', '1936, 1948, 1960, 1972, 1984, 1996, 2008, 2020')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('ox', 'Ox\n丑牛', '1937, 1949, 1961, 1973, 1985, 1997, 2009, 2021')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('tiger', 'Tiger\n寅虎', '1938, 1950, 1962, 1974, 1986, 1998, 2010, 2022')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('rabbit', 'Rabbit\n卯兔', '1939, 1951, 1963, 1975, 1987, 1999, 2011, 2023')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('dragon', 'Dragon\n辰龙', '1940, 1952, 1964, 1976, 1988, 2000, 2012, 2024')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('snake', 'Snake\n巳蛇', '1941, 1953, 1965, 1977, 1989, 2001, 2013, 2025')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('horse', 'Horse\n午马', '1942, 1954, 1966, 1978, 1990, 2002, 2014, 2026')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('goat', 'Goat\n未羊', '1943, 1955, 1967, 1979, 1991, 2003, 2015, 2027')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('monkey', 'Monkey\n申猴', '1944, 1956, 1968, 1980, 1992, 2004, 2016, 2028')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('rooster', 'Rooster\n酉鸡', '1945, 1957, 1969, 1981, 1993, 2005, 2017, 2029')");
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('dog', 'Dog\n戌狗', '1946, 1958, 1970, 1982, 1994, 2006, 2018, 2030')");
        // The rows' first years run consecutively from 1936 to 1947, so 2024 gives (2024 - 1936)
        // mod 12 = 4, which is row id 5, Dragon.
        db.execSQL("INSERT INTO czod ( img, chizod, years ) VALUES ('pig', 'Pig\n亥猪', '1947, 1959, 1971, 1983, 1995, 2007, 2019, 2031')");
    }

    /**
     * Left empty, so raising the version neither changes nor rebuilds the table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
