/*
 * Stores, looks up, refreshes and removes preloaded-image records (uri, creation time, local path)
 * in the shared SQLite database. Every method locks on the singleton PreloadDbHelper, so all DAO
 * instances built from it serialize their database work. Each method first reopens the connection
 * if it is closed. Most of them run inside a transaction and close the database in finally, so
 * each call opens and closes its own connection. In those methods SQL errors are printed and
 * swallowed: writes roll back, and lookups fall back to null or false.
 */
package com.torrelix.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * SQLite database operation class, requiring the presence of the "preloadedimg" table
 */
public class PreloadDao {

    private Context context;
    /**
     * Process-wide singleton, also used as the lock object for every method here.
     */
    private PreloadDbHelper dbHelper;
    /**
     * Reassigned from dbHelper whenever a method finds it closed, which is the normal state after
     * any transactional call.
     */
    private SQLiteDatabase database;

    /**
     * Opening right away lets SQLiteOpenHelper run PreloadDbHelper.onCreate the first time the
     * database is missing.
     */
    public PreloadDao(Context context) {
        this.context = context;
        dbHelper = PreloadDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The name is concatenated into the SQL, so it must be a plain table identifier; errors are
     * not caught, and the connection stays open afterwards.
     */
    public void dropTable(String tableName) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Later calls reopen the connection through their isOpen check.
     */
    public void close() {
        database.close();
    }

    /**
     * Same schema as PreloadDbHelper.createTable; IF NOT EXISTS makes it a no-op while the table
     * exists, e.g. it only rebuilds after dropTable(PreloadDbHelper.TABLE_NAME); a SQLiteException
     * is ignored.
     */
    public void createTable() {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            try {
                String sql = "CREATE TABLE IF NOT EXISTS " + PreloadDbHelper.TABLE_NAME + "("
                        + PreloadImage.COLUMN_ID + " integer primary key autoincrement,"
                        + PreloadImage.COLUMN_URI + " varchar(100),"
                        + PreloadImage.COLUMN_TIME + " integer,"
                        + PreloadImage.COLUMN_PATH + " varchar(100))";
                database.execSQL(sql);
            } catch (SQLiteException sqle) {
            }
        }
    }

    /**
     * Nothing checks for an existing row with the same uri, so repeated inserts add duplicates;
     * the id comes from autoincrement.
     */
    public void insert(PreloadImage bean) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                // Bound values follow the column list order: uri, time, path.
                database.execSQL("insert into " + PreloadDbHelper.TABLE_NAME + "("
                                + PreloadImage.COLUMN_URI + ","
                                + PreloadImage.COLUMN_TIME + ","
                                + PreloadImage.COLUMN_PATH + ") values(?,?,?)",
                        new Object[]{bean.getImageUri(),
                                bean.getCreatedTime(),
                                bean.getImagePath()
                        });
                // Only a transaction marked successful is committed by endTransaction; if execSQL
                // throws, this is skipped and the insert rolls back.
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the transaction before closing, since closing first would leave it
                // unfinished; the next call reopens the connection.
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Rewrites time and path on every row whose uri matches the bean's (the uri is set to itself);
     * with no match nothing changes and no row is added.
     */
    public void update(PreloadImage bean) {
        synchronized (dbHelper) {

            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                database.execSQL("update " + PreloadDbHelper.TABLE_NAME + " set "
                                + PreloadImage.COLUMN_URI + "=?,"
                                + PreloadImage.COLUMN_TIME + "=?," + PreloadImage.COLUMN_PATH + "=? "
                                + "where " + PreloadImage.COLUMN_URI + "=?",
                        new Object[]{
                                bean.getImageUri(),
                                bean.getCreatedTime(),
                                bean.getImagePath(),
                                bean.getImageUri()
                        });
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Returns the first matching row, or null when none matches or an error was caught; the id
     * field is left unset.
     */
    public PreloadImage findByUri(String uri) {
        synchronized (dbHelper) {
            PreloadImage bean = null;
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                Cursor cursor = database.rawQuery("select "
                                + PreloadImage.COLUMN_URI + ","
                                + PreloadImage.COLUMN_PATH + ","
                                + PreloadImage.COLUMN_TIME
                                + " from " + PreloadDbHelper.TABLE_NAME + " where "
                                + PreloadImage.COLUMN_URI + "=?",
                        new String[]{uri});
                // Columns come back in select order, so positions 0, 1, 2 are uri, path, time.
                if (cursor.moveToNext()) {
                    PreloadImage tbean = new PreloadImage();
                    tbean.setImageUri(cursor.getString(0));
                    tbean.setImagePath(cursor.getString(1));
                    // Read as an int, the unit isExpired compares against: whole days since the
                    // Unix epoch.
                    tbean.setCreatedTime(cursor.getInt(2));
                    bean = tbean;
                }
                cursor.close();
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
            return bean;
        }
    }

    public boolean exists(String uri) {
        synchronized (dbHelper) {
            boolean existed = false;
            if (!database.isOpen()) {
                // Unlike the other methods, this reopens through getReadableDatabase.
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();
            try {
                Cursor cursor = database.rawQuery("select " + PreloadImage.COLUMN_URI + " from "
                                + PreloadDbHelper.TABLE_NAME + " where "
                                + PreloadImage.COLUMN_URI + "=?",
                        new String[]{uri});
                if (cursor.moveToNext()) {
                    existed = true;
                }
                cursor.close();
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
            return existed;
        }
    }

    /**
     * True only when a matching row is more than 7 days old; no match, a gap of 7 days or less, or
     * a caught error gives false.
     */
    public boolean isExpired(String uri) {
        synchronized (dbHelper) {
            boolean out = false;
            if (!database.isOpen()) {
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();
            try {
                Cursor cursor = database.rawQuery("select " + PreloadImage.COLUMN_TIME + " from "
                                + PreloadDbHelper.TABLE_NAME + " where "
                                + PreloadImage.COLUMN_URI + "=?",
                        new String[]{uri});
                if (cursor.moveToNext()) {
                    int created_time = cursor.getInt(0);
                    Log.d("preload_dao", "created_time:" + created_time);
                    // Days since the epoch: ms / 86,400,000. Example: created_time 100 with
                    // current_time 108 gives 8 > 7, expired; at 107 the gap is 7, not expired.
                    long current_time = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                    Log.d("preload_dao", "current_time:" + current_time);
                    if (current_time - created_time > 7) {
                        out = true;
                    }
                }
                cursor.close();
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
            return out;
        }
    }

    /**
     * Removes every row with this uri, duplicates included; no match leaves the table unchanged.
     */
    public void delete(String uri) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String sql = "delete from " + PreloadDbHelper.TABLE_NAME + " where "
                        + PreloadImage.COLUMN_URI + "=?";
                database.execSQL(sql, new String[]{uri});
                database.setTransactionSuccessful();
            } catch (SQLException sql) {
                sql.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
        }
    }
}
