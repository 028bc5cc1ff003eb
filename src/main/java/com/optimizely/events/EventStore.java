package com.optimizely.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.optimizely.Optimizely;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the events, time series events and logs that wait to be sent. Each row holds
 * its JSON text; rows are read oldest first and deleted once sent.
 */
public class EventStore extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "optimizely_events.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_EVENTS = "events";
    static final String TABLE_TS_EVENTS = "ts_events";
    static final String TABLE_LOGS = "logs";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_CREATED = "created";
    /** Rows read per flush. */
    private static final int BATCH_SIZE = 100;

    @NonNull private final Optimizely optimizely;

    public EventStore(@NonNull Optimizely optimizely) {
        super(optimizely.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.optimizely = optimizely;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_EVENTS, TABLE_TS_EVENTS, TABLE_LOGS}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_JSON + " TEXT NOT NULL, " + COLUMN_CREATED + " INTEGER NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    public long insertEvent(String json) {
        return insert(TABLE_EVENTS, json);
    }

    public long insertTsEvent(String json) {
        return insert(TABLE_TS_EVENTS, json);
    }

    public long insertLog(String json) {
        return insert(TABLE_LOGS, json);
    }

    @NonNull
    public List<Pair<Long, String>> getPendingEvents() {
        return read(TABLE_EVENTS);
    }

    @NonNull
    public List<Pair<Long, String>> getPendingTsEvents() {
        return read(TABLE_TS_EVENTS);
    }

    @NonNull
    public List<Pair<Long, String>> getPendingLogs() {
        return read(TABLE_LOGS);
    }

    /**
     * Deletes sent events and returns how many rows went.
     */
    public long deleteEvents(@NonNull List<Long> ids) {
        return delete(TABLE_EVENTS, ids);
    }

    /**
     * Deletes sent time series events.
     */
    public long remove(@NonNull List<Long> ids) {
        return delete(TABLE_TS_EVENTS, ids);
    }

    public long deleteLogs(@NonNull List<Long> ids) {
        return delete(TABLE_LOGS, ids);
    }

    private long insert(@NonNull String table, String json) {
        // A null row (nothing to store) or a disabled recorder stores nothing.
        if (json == null || !optimizely.isEventRecordingEnabled()) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON, json);
        values.put(COLUMN_CREATED, System.currentTimeMillis());
        try {
            return getWritableDatabase().insert(table, null, values);
        } catch (SQLiteException e) {
            optimizely.log(true, EventStore.class.getSimpleName(), "Unable to store row in %s: %s", table, e.getMessage());
            return -1;
        }
    }

    @NonNull
    private List<Pair<Long, String>> read(@NonNull String table) {
        List<Pair<Long, String>> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(table, new String[]{COLUMN_ID, COLUMN_JSON},
                    null, null, null, null, COLUMN_ID + " ASC", String.valueOf(BATCH_SIZE));
            while (cursor.moveToNext()) {
                rows.add(new Pair<>(cursor.getLong(0), cursor.getString(1)));
            }
        } catch (SQLiteException e) {
            optimizely.log(true, EventStore.class.getSimpleName(), "Unable to read %s: %s", table, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private long delete(@NonNull String table, @NonNull List<Long> ids) {
        long deleted = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (Long id : ids) {
                deleted += db.delete(table, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            }
        } catch (SQLiteException e) {
            optimizely.log(true, EventStore.class.getSimpleName(), "Unable to delete from %s: %s", table, e.getMessage());
        }
        return deleted;
    }
}
