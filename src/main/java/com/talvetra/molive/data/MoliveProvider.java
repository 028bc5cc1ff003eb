/*
 * Serves five fixed tables through a content provider, keeping one SQLite file per account and
 * reopening the helper whenever the current user id changes. Each of query, insert, update and
 * delete matches the URI against the lazily built matcher, calls openDatabase, and forwards to the
 * table whose name equals the URI path. Unmatched URIs fall through without touching the database
 * beyond opening it. The inner helper creates every table for a new file and adds the later tables
 * step by step when an older file is upgraded, taking the schema SQL from each table class's
 * createTableSql.
 */
package com.talvetra.molive.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.data.cache.AnimalTable;
import com.talvetra.molive.data.cache.CatchAnimalTable;
import com.talvetra.molive.data.cache.EntityTable;
import com.talvetra.molive.data.cache.MusicTable;
import com.talvetra.molive.data.cache.RecordTable;
import com.talvetra.molive.data.cache.UserTable;

/**
 * Content provider backed by one SQLite file per account; every operation opens the database
 * through the helper named after the current account, kept until the account changes.
 */
public class MoliveProvider extends ContentProvider
{
    /**
     * Appended to the account id to form the file name, so id "42" gives 42_molive.db.
     */
    private static final String DB_SUFFIX = "_molive.db";

    /**
     * Built on first use by getUriMatcher, not in the constructor or onCreate.
     */
    private UriMatcher uriMatcher;

    public static final int NO_MATCH = -1;

    /**
     * Registered in getUriMatcher; each code maps to the table named like its path.
     */
    public static final int USER_PROFILE = 0;
    public static final int LIVE_MUSIC = 1;
    public static final int SCREEN_RECODER = 2;
    public static final int ANIMAL_LIST = 3;
    public static final int CATCH_ANIMAL_LIST = 4;

    /**
     * These codes are never added to the matcher, so match never returns them.
     */
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;

    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    /**
     * Both equal -1, the same value as UriMatcher.NO_MATCH, which the matcher returns for unknown
     * URIs.
     */
    public static final int INVALID_CODE = NO_MATCH;
    public static final int NONE_CODE = NO_MATCH;

    //新建数据库表时，数据库版本号要加1；
    private final int dbVersion = 3;

    /**
     * Both are read and written only in the synchronized openDatabase; dbName records which
     * account dbHelper was built for.
     */
    private DbHelper dbHelper;
    private String dbName;

    public MoliveProvider()
    {
    }

    /**
     * Does no setup; the database opens lazily on the first call that needs it.
     */
    @Override
    public boolean onCreate()
    {
        return false;
    }

    private UriMatcher getUriMatcher()
    {
        if (null == uriMatcher)
        {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

            uriMatcher.addURI(EntityTable.AUTHORITY, "user_profile", USER_PROFILE);
            uriMatcher.addURI(EntityTable.AUTHORITY, "live_music", LIVE_MUSIC);
            uriMatcher.addURI(EntityTable.AUTHORITY, "screen_recoder", SCREEN_RECODER);
            uriMatcher.addURI(EntityTable.AUTHORITY, "animal_list", ANIMAL_LIST);
            uriMatcher.addURI(EntityTable.AUTHORITY, "catch_animal_list", CATCH_ANIMAL_LIST);
        }

        return uriMatcher;
    }

    /**
     * Rethrows SQL errors unchecked so a failed statement reaches the caller instead of being
     * ignored.
     */
    private void execSql(SQLiteDatabase db, String sql)
    {
        try
        {
            db.execSQL(sql);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {

        // The projection is ignored: every query passes null columns, so all columns come back; an
        // unmatched URI returns a null cursor.
        int matchCode = getUriMatcher().match(uri);
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();
        switch (matchCode)
        {
            case USER_PROFILE:
                cursor = db.query("user_profile", null, selection, selectionArgs, null, null, sortOrder);
                break;
            case LIVE_MUSIC:
                cursor = db.query("live_music", null, selection, selectionArgs, null, null, sortOrder);
                break;
            case SCREEN_RECODER:
                cursor = db.query("screen_recoder", null, selection, selectionArgs, null, null, sortOrder);
                break;
            case ANIMAL_LIST:
                cursor = db.query("animal_list", null, selection, selectionArgs, null, null, sortOrder);
                break;
            case CATCH_ANIMAL_LIST:
                cursor = db.query("catch_animal_list", null, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // Returns the URI's own string form rather than a MIME type.
        return uri.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The row id from db.insert is not used; this method returns null for every URI.
        int matchCode = getUriMatcher().match(uri);
        SQLiteDatabase db = openDatabase();
        switch (matchCode)
        {
            case USER_PROFILE:
                db.insert("user_profile", null, values);
                break;
            case LIVE_MUSIC:
                db.insert("live_music", null, values);
                break;
            case SCREEN_RECODER:
                db.insert("screen_recoder", null, values);
                break;
            case ANIMAL_LIST:
                db.insert("animal_list", null, values);
                break;
            case CATCH_ANIMAL_LIST:
                db.insert("catch_animal_list", null, values);
                break;
            default:
                break;
        }
        return null;
    }

    private class DbHelper extends SQLiteOpenHelper
    {
        public DbHelper(Context c, String db_name)
        {
            // The file name is the account id plus DB_SUFFIX; the version comes from the outer
            // dbVersion, and opening a file with an older version triggers onUpgrade.
            super(c, db_name + DB_SUFFIX, null, MoliveProvider.this.dbVersion);
            Log.e("DBHelper", "db_name:" + db_name + DB_SUFFIX);
        }


        /**
         * Runs only for a file that does not exist yet, creating all five tables at once so no
         * upgrade steps are needed.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.e("MoliveProvider DBHelper", "onCreate");

            UserTable userProfileDao = new UserTable(getContext());
            db.execSQL(userProfileDao.createTableSql());

            MusicTable liveMusicDAO = new MusicTable(getContext());
            db.execSQL(liveMusicDAO.createTableSql());

            createScreenRecoderTable(db);
            createAnimalTables(db);
        }

        /**
         * Step i upgrades version i to i+1: step 1 adds screen_recoder, step 2 adds animal_list
         * and catch_animal_list. Going from 1 to 3 runs i = 1 and 2; from 2 to 3 runs only i = 2.
         * A new version needs its own case here and a matching call in onCreate so fresh and
         * upgraded files agree.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.e("MoliveProvider DBHelper", "onUpgrade---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
            for (int i = oldVersion; i < newVersion; i++)
            {
                if (i < newVersion)
                {
                    switch (i)
                    {
                        case 1:
                            createScreenRecoderTable(db);
                            break;
                        case 2:
                            createAnimalTables(db);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Shared by onCreate and upgrade step 1 so both paths build the same schema.
         */
        private void createScreenRecoderTable(SQLiteDatabase db)
        {
            RecordTable screenRecoderDAO = new RecordTable(getContext());
            db.execSQL(screenRecoderDAO.createTableSql());
        }

        /**
         * Creates both animal tables together; used by onCreate and upgrade step 2.
         */
        private void createAnimalTables(SQLiteDatabase db)
        {
            AnimalTable animalListDAO = new AnimalTable(getContext());
            db.execSQL(animalListDAO.createTableSql());

            CatchAnimalTable catchAnimalListDAO = new CatchAnimalTable(getContext());
            db.execSQL(catchAnimalListDAO.createTableSql());

        }

    }

    /**
     * Synchronized so the helper and dbName are checked and replaced as one step across concurrent
     * provider calls.
     */
    private synchronized SQLiteDatabase openDatabase()
    {
        // The name comes from the current account, so after an account switch the next call closes
        // the old helper and opens a different file.
        String name = UserManager.getInstance().getUserId();
        // TextUtils.equals treats two nulls as equal, so a null id keeps an existing helper that
        // was built for null.
        if (dbHelper == null || !TextUtils.equals(name, dbName))
        {
            if (dbHelper != null)
            {
                dbHelper.close();
            }
            dbHelper = new DbHelper(getContext(), name);
            dbName = name;
        }
        // The first getWritableDatabase on a file is what runs DbHelper.onCreate or onUpgrade.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Rows are deleted from the matched table, but the count from db.delete is discarded and 0
        // is returned.
        int matchCode = getUriMatcher().match(uri);
        SQLiteDatabase db = openDatabase();

        switch (matchCode)
        {
            case USER_PROFILE:
                db.delete("user_profile", selection, selectionArgs);
                break;
            case LIVE_MUSIC:
                db.delete("live_music", selection, selectionArgs);
                break;
            case SCREEN_RECODER:
                db.delete("screen_recoder", selection, selectionArgs);
                break;
            case ANIMAL_LIST:
                db.delete("animal_list", selection, selectionArgs);
                break;
            case CATCH_ANIMAL_LIST:
                db.delete("catch_animal_list", selection, selectionArgs);
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // As in delete, the affected-row count from db.update is dropped and 0 is returned.
        int matchCode = getUriMatcher().match(uri);
        SQLiteDatabase db = openDatabase();
        switch (matchCode)
        {
            case USER_PROFILE:
                db.update("user_profile", values, selection, selectionArgs);
                break;
            case LIVE_MUSIC:
                db.update("live_music", values, selection, selectionArgs);
                break;
            case SCREEN_RECODER:
                db.update("screen_recoder", values, selection, selectionArgs);
                break;
            case ANIMAL_LIST:
                db.update("animal_list", values, selection, selectionArgs);
                break;
            case CATCH_ANIMAL_LIST:
                db.update("catch_animal_list", values, selection, selectionArgs);
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        if (extras != null) {
            // Sets the class loader so Parcelable values in extras unmarshal with this provider's
            // classes.
            extras.setClassLoader(getClass().getClassLoader());
        }
        switch (method) {
            default:
                break;
        }
        return null;
    }
}
