/*
 * Opens the HaniDB.db SQLite database through one shared SQLiteOpenHelper and defines the
 * preloadedimg table. onCreate builds the table on first open; onUpgrade drops and rebuilds it,
 * discarding every stored row.
 */
package com.torrelix.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class PreloadDbHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PreloadDbHelper instance;
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on the next open, which wipes the table.
     */
    public final static int DATABASE_VERSION = 1;
    public final static String DATABASE_NAME = "HaniDB.db";
    public final static String TABLE_NAME = "preloadedimg";

    private PreloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first caller's Context is passed to the helper; later contexts are ignored.
     */
    public static synchronized PreloadDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadDbHelper.class) {
                if (instance == null) {
                    instance = new PreloadDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        //1.id  2.uri  3.time  4.local path
        try {
            // Must stay in step with PreloadDao.createTable and the PreloadImage column names.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + PreloadImage.COLUMN_ID + " integer primary key autoincrement,"
                    + PreloadImage.COLUMN_URI + " varchar(100),"
                    + PreloadImage.COLUMN_TIME + " integer,"
                    + PreloadImage.COLUMN_PATH + " varchar(100))");
        } catch (SQLiteException sqle) {
        }
    }
}
