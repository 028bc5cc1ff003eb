/*
 * Stores ScreenRecoderEntity objects as rows of the screen_recoder table through the
 * ContentResolver, at the SCREEN_RECODER_URI kept in tableUri. It takes the same path as
 * MusicTable: createTableSql gives the schema, queryRaw maps cursor rows to entities, insertRaw
 * adds a row, and updateRaw rewrites matching rows after checking that one exists. file_name is
 * unique in the schema and is also the value getPrimaryValue returns. Queries serialize on this
 * class's own LOCK4.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.molive.data.entity.ScreenRecoderEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordTable extends EntityTable<ScreenRecoderEntity, Serializable> {
    /**
     * These names are instance fields that are only read. Each serves as a schema column, a cursor
     * key and a ContentValues key.
     */
    private String RECORD_COLUMN = "record";
    private String WEB_URL_COLUMN = "web_url";
    private String COVER_COLUMN = "cover";
    private String TITLE_COLUMN = "title";
    /**
     * FILE_NAME_COLUMN must stay static because the constructor passes it to super, and Java
     * forbids reading instance fields before super returns.
     */
    private static final String FILE_NAME_COLUMN = "file_name";
    /**
     * An empty array used only as the monitor for queryRaw.
     */
    private static final byte[] LOCK4 = new byte[0];
    private static TaggedLogger LOGGER = new TaggedLogger(RecordTable.class.getSimpleName());

    public RecordTable(Context context) {
        super(context, FILE_NAME_COLUMN);
        tableUri = SCREEN_RECODER_URI;
        tableName = "screen_recoder";
    }

    /**
     * Yields create table screen_recoder(_id integer primary key AUTOINCREMENT,userid text,web_url
     * text,record text,cover text,title text,file_name  text unique). Here userid is not unique,
     * so many rows may share one, but each file name can appear only once.
     */
    @Override
    public String createTableSql() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("create table ");
        sBuffer.append(tableName);
        sBuffer.append("(");
        sBuffer.append("_id integer primary key AUTOINCREMENT,");
        sBuffer.append("userid text,");
        sBuffer.append(WEB_URL_COLUMN + " text,");
        sBuffer.append(RECORD_COLUMN + " text,");
        sBuffer.append(COVER_COLUMN + " text,");
        sBuffer.append(TITLE_COLUMN + " text,");
        sBuffer.append(FILE_NAME_COLUMN + "  text unique");
        sBuffer.append(");");
        return sBuffer.toString();
    }

    @Override
    protected ArrayList<ScreenRecoderEntity> queryRaw(String[] projection, String where, String[] whereArgs, String sortOrder) {
        // Holds LOCK4 through the read and the mapping. It does not exclude inserts or updates,
        // which take no lock.
        synchronized (LOCK4) {
            LOGGER.debug("query!!!!");
            //查询数据
            ContentResolver cr = context.getContentResolver();
            // Columns are read by name, so the projection must include all six read below, or be
            // null.
            Cursor cursor = cr.query(tableUri,
                    projection, where, whereArgs, sortOrder);

            ArrayList<ScreenRecoderEntity> musicEntities = new ArrayList<>();

            if (cursor != null) {
                int total = cursor.getCount();
                // Zero rows return the empty list before the do-while, which needs a current row
                // before it reads.
                if (total < 1) {
                    cursor.close();
                    return musicEntities;
                }
                // The count is already known to be at least one, so moveToFirst always runs.
                int position = cursor.getCount();
                if (position > 0) {
                    cursor.moveToFirst();
                }
                do {
                    ScreenRecoderEntity entity = new ScreenRecoderEntity();
                    entity.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    entity.setWebUrl(cursor.getString(cursor.getColumnIndex(WEB_URL_COLUMN)));
                    entity.setRecord(cursor.getString(cursor.getColumnIndex(RECORD_COLUMN)));
                    entity.setCover(cursor.getString(cursor.getColumnIndex(COVER_COLUMN)));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE_COLUMN)));
                    entity.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME_COLUMN)));
                    musicEntities.add(entity);
                } while (cursor.moveToNext());
                cursor.close();
                LOGGER.debug("query done!!!!");
            }
            return musicEntities;
        }
    }

    /**
     * Calls entity.toString() before writing, so entity must not be null. The row receives every
     * column except _id.
     */
    protected void insertEntity(ScreenRecoderEntity entity) {
        LOGGER.debug("insert!!!! start ");
        LOGGER.debug(entity.toString());
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userid", entity.getUserId());
        values.put(WEB_URL_COLUMN, entity.getWebUrl());
        values.put(RECORD_COLUMN, entity.getRecord());
        values.put(COVER_COLUMN, entity.getCover());
        values.put(TITLE_COLUMN, entity.getTitle());
        values.put(FILE_NAME_COLUMN, entity.getFileName());
        LOGGER.debug("tableUri--" + tableUri);
        // A file name already stored violates the unique constraint on file_name.
        resolver.insert(tableUri, values);
        LOGGER.debug("insert!!!! done ");
    }

    /**
     * Writes only when the where clause matches a row. Every matching row then gets all six
     * fields, file_name included, so giving one row a file name that another row holds violates
     * the unique constraint.
     */
    @Override
    protected void updateRaw(@NonNull ScreenRecoderEntity entity, String where, String[] whereArgs) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(tableUri, null, where, whereArgs, null);
        LOGGER.debug("update!!!! (cursor == null)" + (cursor == null));
        if (cursor != null) {
            LOGGER.debug("update!!!! cursor.getCount() " + cursor.getCount());
            // The count test passes for any count, so moveToFirst decides. Zero matches close the
            // cursor without an update.
            if (cursor.getCount() >= 0 && cursor.moveToFirst()) {
                LOGGER.debug("update!!!! cursor move to first ");
                ContentValues values = new ContentValues();
                values.put("userid", entity.getUserId());
                values.put(WEB_URL_COLUMN, entity.getWebUrl());
                values.put(RECORD_COLUMN, entity.getRecord());
                values.put(COVER_COLUMN, entity.getCover());
                values.put(TITLE_COLUMN, entity.getTitle());
                values.put(FILE_NAME_COLUMN, entity.getFileName());
                // The cursor is closed before the write. SCREEN_RECODER_URI is the same URI the
                // constructor stores in tableUri.
                cursor.close();
                cr.update(SCREEN_RECODER_URI, values, where, whereArgs);
                LOGGER.debug("update!!!! done ");
            } else {
                cursor.close();
            }
        }
    }

    protected String getFileName(@NonNull ScreenRecoderEntity entity) {
        return entity.getFileName();
    }

    /**
     * The primary value is the file name, the column the constructor hands to super.
     */
    @Override
    protected Serializable getPrimaryValue(@NonNull ScreenRecoderEntity entity) {
        return getFileName(entity);
    }

    /**
     * Every superclass insert goes straight to insertEntity.
     */
    @Override
    protected void insertRaw(ScreenRecoderEntity t) {
        insertEntity(t);
    }
}
