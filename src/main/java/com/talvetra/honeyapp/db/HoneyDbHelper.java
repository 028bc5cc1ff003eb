/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper, and keeps one
 * shared helper that callers get from getInstance. A new database gets both tables from onCreate.
 * An existing database at an older version is taken one step at a time through onUpgrade.
 * HoneyMusicDAO builds its SQL from TABLE_MUSIC and uses this helper's instance as its lock.
 */
package com.talvetra.honeyapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HoneyDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "HoneyDB.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version,
     * so each new version needs its own case there.
     */
    public static final int DB_VERSION = 2;
    private static HoneyDbHelper mInstance;
    public static final String TABLE_IM = "tab_im";
    public static final String TABLE_MUSIC = "tab_music";

    private HoneyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the first caller's context builds the helper; contexts passed later are ignored and the
     * same instance is returned.
     */
    public static synchronized HoneyDbHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HoneyDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new HoneyDbHelper(context);
                }
            }
        }
        return mInstance;
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createImTable(sqLiteDatabase);
        createMusicTable(sqLiteDatabase);
    }

    /**
     * The step to version 2 rebuilds the im table with the current column list. Any other
     * step leaves the schema as it is.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step from the one after oldVersion up to newVersion, so an upgrade from 1 to 2
        // runs only case 2, and an upgrade from 1 to 3 would run cases 2 and 3 in order.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    db.execSQL("alter table " + TABLE_IM + " rename to _tmp_im_tab");
                    String sql = "CREATE TABLE " + TABLE_IM + "(_id integer primary key autoincrement,readed integer,user_id varchar(25),"
                            + "type integer,gson_str varchar(1000))";
                    db.execSQL(sql);
                    // Copies every old row and appends two empty strings, which land in the last
                    // two columns, type and gson_str; the column counts only match if the old
                    // table had exactly three columns.
                    db.execSQL("insert into " + TABLE_IM + " select *,'','' from _tmp_im_tab");
                    db.execSQL("drop table _tmp_im_tab");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Errors are logged rather than thrown, so onCreate still goes on to the music table. Keep
     * this column list in step with the one in onUpgrade, since both define the same table.
     */
    private void createImTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_IM + "(_id integer primary key autoincrement,readed integer,user_id varchar(25),"
                    + "type integer,gson_str varchar(1000))";
            db.execSQL(sql);
            Log.i("honey.db", "createImTable ok");
        } catch (SQLiteException e) {
            Log.i("honey.db", "createImTable error:" + e.getMessage());
        }
    }

    /**
     * HoneyMusicDAO compares modified_time with the current time in seconds, so values stored here
     * are seconds since the epoch.
     */
    private void createMusicTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MUSIC + "(_id integer primary key autoincrement," +
                    "track_id varchar(100),track_name varchar(100),track_url varchar(100),modified_time long," +
                    "track_file_path varchar(100))";
            db.execSQL(sql);
            Log.i("honey.db", "createMusicTable ok");
        } catch (SQLiteException e) {
            Log.i("honey.db", "createMusicTable error:" + e.getMessage());
        }
    }

}
