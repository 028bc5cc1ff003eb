/*
 * Stores and queries music-track records in tab_music: id, name, URL, local file path and a
 * modified time in seconds. A record counts as stale three days after its modified time.
 * newElement and isExisted apply that age limit together with a check that the file still exists
 * on disk. getAllTimeOutMusicListToRemove returns the stale rows' paths and deletes those rows.
 * Each call runs inside a transaction, and because the lock is the singleton helper, calls made
 * through different DAO instances also wait for one another.
 */
package com.talvetra.honeyapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.db.bean.MusicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data access for tab_music. Every method takes a lock, reopens the database if a previous call
 * closed it, and closes it again in finally. All methods lock on the helper.
 */
public class HoneyMusicDAO {

    private TaggedLogger log = new TaggedLogger(HoneyMusicDAO.class.getSimpleName());
    private Context mContext;
    /**
     * Opened in the constructor and then replaced whenever a call finds it closed, because each
     * method's finally block closes it again.
     */
    private SQLiteDatabase mDatabase;
    private HoneyDbHelper mDbHelper;
    /**
     * Filled on the first getmInstance call. The public constructor still allows separate
     * instances, which share the helper and so share the lock.
     */
    private static HoneyMusicDAO mInstance;

    /**
     * This is 259,200 seconds. It is compared with System.currentTimeMillis()/1000, so
     * modified_time values must be in seconds, not milliseconds.
     */
    private static final int THREE_DAYS = 60 * 60 * 24 * 3;

    public HoneyMusicDAO(Context context) {
        this.mContext = context;
        this.mDbHelper = HoneyDbHelper.getInstance(context);
        // Opened eagerly, so creating the DAO can itself trigger the helper's onCreate or
        // onUpgrade.
        this.mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Only the first context passed here is used; later calls return the same instance.
     */
    public static HoneyMusicDAO getmInstance(Context context) {
        if (mInstance == null) {
            synchronized (HoneyMusicDAO.class) {
                if (mInstance == null) {
                    mInstance = new HoneyMusicDAO(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * A row counts as present only when its path is non-empty, the file exists and it is younger
     * than three days. In that case it is updated; otherwise any stale rows with the same
     * track_id are deleted and a new row is inserted.
     */
    public void newElement(MusicBean e) {
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                this.mDatabase = mDbHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            Cursor cursor = null;
            try {
                // 检查是否已经存在此曲子，如果存在且文件有效、未过期就更新此记录，否则插入新记录
                cursor = mDatabase.rawQuery("select track_id,track_file_path,modified_time from " + HoneyDbHelper.TABLE_MUSIC + " where track_id=?", new String[]{
                        e.getTrackId()
                });
                boolean isExisted = false;
                // Only the first matching row is checked, so when several rows share the track_id,
                // the later rows do not affect the decision.
                if (cursor.moveToNext()) {
                    String existTrackPath = cursor.getString(cursor.getColumnIndex("track_file_path"));
                    long existTrackModifiedTime = cursor.getLong(cursor.getColumnIndex("modified_time"));
                    if (!TextUtils.isEmpty(existTrackPath)) {
                        File existTrackFile = new File(existTrackPath);
                        // Example: with the current time at 1,000,000 s and modified_time 800,000
                        // s, the age is 200,000 < 259,200, so the row is updated. With
                        // modified_time 700,000 s the age is 300,000, so the row is replaced.
                        if ((existTrackFile.exists()) && ((System.currentTimeMillis() / 1000L) - existTrackModifiedTime < THREE_DAYS)) {
                            isExisted = true;
                        }
                    }
                }

                if (!isExisted) {
                    // Removes every row with this id, not just the one checked, so a committed
                    // insert leaves a single row for the id.
                    mDatabase.execSQL("delete from " + HoneyDbHelper.TABLE_MUSIC + " where track_id=?", new Object[]{
                            e.getTrackId()
                    });
                    mDatabase.execSQL("insert into " + HoneyDbHelper.TABLE_MUSIC + "(track_file_path,track_name,track_id,track_url,modified_time) values(?,?,?,?,?)", new Object[]{
                            e.getTrackFilePath(), e.getTrackName(), e.getTrackId(), e.getTrackUrl(), e.getModifiedTime()
                    });
                } else {
                    // Rewrites every row with this id, including modified_time, which restarts the
                    // three-day window from the bean's value.
                    mDatabase.execSQL("update " + HoneyDbHelper.TABLE_MUSIC + " set track_file_path=?, modified_time=?, track_id=?, track_url=?, track_name=? where track_id=?",
                            new Object[]{
                                    e.getTrackFilePath(), e.getModifiedTime(), e.getTrackId(), e.getTrackUrl(), e.getTrackName(), e.getTrackId()
                            });
                }
                // Reached only when no statement threw. Otherwise endTransaction rolls back, so a
                // failed insert also undoes the delete before it.
                mDatabase.setTransactionSuccessful();
            } catch (SQLException ee) {
                ee.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
                if (null != cursor)
                    cursor.close();
            }
        }
    }

    /**
     * Uses the same freshness test as newElement, so true here means newElement would update the
     * row instead of replacing it. A missing row, an empty path, a missing file, a stale time or a
     * failed query all give false.
     */
    public boolean isExisted(String trackId) {
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                this.mDatabase = mDbHelper.getReadableDatabase();
            }
            mDatabase.beginTransaction();
            Cursor cursor = null;
            boolean isExisted = false;
            try {
                // 检查是否已经存在，如果存在并且有效的话，返回true，否则返回false
                cursor = mDatabase.rawQuery("select track_id,track_file_path,modified_time from " + HoneyDbHelper.TABLE_MUSIC + " where track_id=?", new String[]{
                        trackId
                });
                if (cursor.moveToNext()) {
                    String existTrackPath = cursor.getString(cursor.getColumnIndex("track_file_path"));
                    long existTrackModifiedTime = cursor.getLong(cursor.getColumnIndex("modified_time"));
                    if (!TextUtils.isEmpty(existTrackPath)) {
                        File existTrackFile = new File(existTrackPath);
                        if ((existTrackFile.exists()) && ((System.currentTimeMillis() / 1000L) - existTrackModifiedTime < THREE_DAYS)) {
                            isExisted = true;
                        }
                    }
                }

                mDatabase.setTransactionSuccessful();
            } catch (SQLException ee) {
                ee.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                mDatabase.endTransaction();
                mDatabase.close();
                if (null != cursor)
                    cursor.close();
            }
            return isExisted;
        }
    }

    /**
     * Returns the first row whose path matches, as a bean, or null when no row matches or the
     * query fails. No age or file check is applied.
     */
    public MusicBean getMusicBeanByPath(String trackFilePath) {
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                this.mDatabase = mDbHelper.getReadableDatabase();
            }
            mDatabase.beginTransaction();
            Cursor cursor = null;
            MusicBean music = null;
            try {
                cursor = mDatabase.query(
                        HoneyDbHelper.TABLE_MUSIC,
                        null,
                        "track_file_path=?",
                        new String[]{
                                trackFilePath
                        }, null, null,
                        null, null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    music = new MusicBean();
                    music.setTrackId(cursor.getString(cursor.getColumnIndexOrThrow("track_id")));
                    music.setTrackFilePath(cursor.getString(cursor.getColumnIndexOrThrow("track_file_path")));
                    music.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("track_name")));
                    music.setTrackUrl(cursor.getString(cursor.getColumnIndexOrThrow("track_url")));
                    music.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow("modified_time")));
                }
            } catch (Exception e) {
                Log.d("honey.db", "e:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return music;
        }
    }

    /**
     * Builds a map from file path to bean over all rows, with no age or file check. An error part
     * way through returns the rows read so far instead of throwing.
     */
    public Map<String, MusicBean> getMusicBeansPathMap() {
        Map<String, MusicBean> result = new HashMap<String, MusicBean>();
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                this.mDatabase = mDbHelper.getReadableDatabase();
            }
            mDatabase.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(
                        HoneyDbHelper.TABLE_MUSIC,
                        null,
                        null,
                        null, null, null,
                        null);

                while (((cursor != null) && (cursor.moveToNext()))) {
                    MusicBean music = new MusicBean();
                    music.setTrackId(cursor.getString(cursor.getColumnIndexOrThrow("track_id")));
                    music.setTrackFilePath(cursor.getString(cursor.getColumnIndexOrThrow("track_file_path")));
                    music.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("track_name")));
                    music.setTrackUrl(cursor.getString(cursor.getColumnIndexOrThrow("track_url")));
                    music.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow("modified_time")));
                    // When a second row has the same path it replaces the first, so the map holds
                    // the last one read. A null path is a valid HashMap key.
                    result.put(music.getTrackFilePath(), music);
                }
            } catch (Exception e) {
                Log.d("honey.db", "e:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return result;
        }
    }

    /**
     * Same mapping as getMusicBeanByPath but looked up by track_id. Unlike isExisted, it returns
     * the stored row even when its file is gone or more than three days old.
     */
    public MusicBean getMusicBean(String trackId) {
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                this.mDatabase = mDbHelper.getReadableDatabase();
            }
            mDatabase.beginTransaction();
            Cursor cursor = null;
            MusicBean music = null;
            try {
                cursor = mDatabase.query(
                        HoneyDbHelper.TABLE_MUSIC,
                        null,
                        "track_id=?",
                        new String[]{
                                trackId
                        }, null, null,
                        null, null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    music = new MusicBean();
                    music.setTrackId(cursor.getString(cursor.getColumnIndexOrThrow("track_id")));
                    music.setTrackFilePath(cursor.getString(cursor.getColumnIndexOrThrow("track_file_path")));
                    music.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("track_name")));
                    music.setTrackUrl(cursor.getString(cursor.getColumnIndexOrThrow("track_url")));
                    music.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow("modified_time")));
                }
            } catch (Exception e) {
                Log.d("honey.db", "e:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return music;
        }
    }

    /**
     * Returns the file paths of rows whose modified_time is more than three days old and deletes
     * those rows in the same transaction. It does not touch the files themselves.
     */
    public ArrayList<String> getAllTimeOutMusicListToRemove() {
        synchronized (mDbHelper) {
            if (!mDatabase.isOpen()) {
                // Writable rather than readable, because this call also deletes rows.
                this.mDatabase = mDbHelper.getWritableDatabase();
            }
            mDatabase.beginTransaction();
            ArrayList<String> result = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(
                        HoneyDbHelper.TABLE_MUSIC,
                        null,
                        "modified_time<?",
                        new String[]{
                                String.valueOf(((System.currentTimeMillis() / 1000) - THREE_DAYS))
                        }, null, null,
                        null, null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    result.ensureCapacity(cursor.getCount());
                    do {
                        String filePath = cursor.getString(cursor.getColumnIndex("track_file_path"));
                        // A row whose path is null adds null to the list.
                        result.add(filePath);
                    } while (cursor.moveToNext());
                }
                // Runs even when no row matched. If it throws, the rollback keeps every row in the
                // table, although their paths are still in the list returned.
                mDatabase.execSQL("delete from " + HoneyDbHelper.TABLE_MUSIC + " where modified_time<?", new Object[]{
                        ((System.currentTimeMillis() / 1000) - THREE_DAYS)
                });
                mDatabase.setTransactionSuccessful();
            } catch (Throwable e) {
                // any failure is ignored; the paths collected so far are returned
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.endTransaction();
                mDatabase.close();
            }
            return result;
        }
    }

}
