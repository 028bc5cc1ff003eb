/*
 * Keeps its own single instance, apart from AtomicManager's, so the global database's open count
 * never mixes with the per-account one.
 */
package com.talvetra.honeyapp.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The same sharing as AtomicManager, for the helper of the global database.
 */
public class AtomicGlobalManager extends AtomicManager {

    private static AtomicGlobalManager instance;

    private AtomicGlobalManager(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * The helper counts only when a new instance is created; later calls ignore it.
     */
    public static synchronized AtomicGlobalManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AtomicGlobalManager(helper);
        }
        return instance;
    }

    /**
     * The next getInstance builds a new manager around whatever helper it is given.
     */
    public static synchronized void resetHelper() {
        instance = null;
    }
}
