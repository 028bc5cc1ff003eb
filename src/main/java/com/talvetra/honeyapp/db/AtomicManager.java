package com.talvetra.honeyapp.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database of the per-account helper among its users: each get opens it (once),
 * each closeDatabase releases one use, and the last release closes it.
 */
public class AtomicManager {

    private static AtomicManager instance;

    private final SQLiteOpenHelper helper;
    private int openCount;
    private SQLiteDatabase database;

    protected AtomicManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized AtomicManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AtomicManager(helper);
        }
        return instance;
    }

    /** Forgets the helper, so that the next getInstance takes a new one (the database of another account). */
    public static synchronized void resetHelper() {
        instance = null;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
