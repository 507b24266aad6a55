package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the map bookmarks (BookmarkStore): table bookmark with the camera of each one and
 * its date in seconds.
 */
public final class BookmarkDbHelper extends SQLiteOpenHelper {

    public static final String CREATE = "CREATE TABLE bookmark (ID TEXT PRIMARY KEY, NAME TEXT, LATITUDE REAL, "
            + "LONGITUDE REAL, ZOOM REAL, TILT REAL, BEARING REAL, DATE INTEGER);";

    public BookmarkDbHelper(Context context) {
        super(context, "bookmarks", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS bookmark");
        database.execSQL(CREATE);
    }
}
