/*
 * Stores animal list entries as rows of an "animal_list" table reached through the content
 * resolver at ANIMAL_LIST_URI, with animal_id as the unique key column handed to the base table.
 * The three base-class hooks (key lookup, raw insert, raw update) forward to keyOf, insertEntity
 * and updateEntity, which map the id, icon and name fields to ContentValues. queryRaw maps cursor
 * rows back to AnimalListEntity objects under a class-wide lock, and createTableSql supplies the
 * schema with the same three columns plus an autoincrement _id.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.molive.data.entity.AnimalListEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnimalTable extends EntityTable<AnimalListEntity, Serializable> {

    private static TaggedLogger LOG = new TaggedLogger(AnimalTable.class.getSimpleName());

    /**
     * Static, so every AnimalTable instance shares it; only queryRaw takes it, so inserts and
     * updates are not serialized with queries.
     */
    private static final byte[] LOCK2 = new byte[0];
    public static String ID_COLUMN2 = "animal_id";

    private String NAME_COLUMN = "name";
    private String ICON_COLUMN = "icon";

    @Override
    protected Serializable getPrimaryValue(@NonNull AnimalListEntity entity) {
        return keyOf(entity);
    }

    @Override
    protected void updateRaw(@NonNull AnimalListEntity entity, String where, String[] selectionArgs) {
        updateEntity(entity, where, selectionArgs);
    }

    @Override
    protected void insertRaw(AnimalListEntity entity) {
        insertEntity(entity);
    }

    public AnimalTable(Context context) {
        // The id column goes to the base class as its key column; the URI and table name are
        // assigned only after the base constructor returns.
        super(context, ID_COLUMN2);
        tableUri = ANIMAL_LIST_URI;
        tableName = "animal_list";
    }


    @Override
    public String createTableSql() {
        // The result is "create table animal_list(_id integer primary key AUTOINCREMENT,name
        // text,icon text,animal_id  text unique);", so each animal id can occupy at most one row.
        final StringBuffer sb = new StringBuffer();
        sb.append("create table ").append(tableName);
        sb.append("(");
        sb.append("_id integer primary key AUTOINCREMENT,");
        sb.append(NAME_COLUMN + " text,");
        sb.append(ICON_COLUMN + " text,");
        sb.append(ID_COLUMN2 + "  text unique");
        sb.append(");");
        return sb.toString();
    }

    @Override
    protected ArrayList<AnimalListEntity> queryRaw(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (LOCK2) {
            LOG.debug("query!!!!");
            ContentResolver contentResolver = context.getContentResolver();
            // A null cursor skips the block below and yields an empty list.
            Cursor c = contentResolver.query(tableUri, projection, selection, selectionArgs, sortOrder);
            ArrayList<AnimalListEntity> entityList = new ArrayList<>();
            if (c != null) {
                int count = c.getCount();
                // Returning here on zero rows means the do-while below is only entered with at
                // least one row to read.
                if (count < 1) {
                    c.close();
                    return entityList;
                }
                if (count > 0) {
                    c.moveToFirst();
                }
                do {
                    AnimalListEntity entity = new AnimalListEntity();
                    // Columns are looked up by name, so the projection must be null or include
                    // animal_id, icon and name.
                    entity.setAnimalId(c.getString(c.getColumnIndex(ID_COLUMN2)));
                    entity.setIcon(c.getString(c.getColumnIndex(ICON_COLUMN)));
                    entity.setName(c.getString(c.getColumnIndex(NAME_COLUMN)));
                    entityList.add(entity);
                } while (c.moveToNext());
                c.close();
                LOG.debug("query done!!!!");
            }
            return entityList;
        }
    }


    /**
     * Returns whatever id the entity holds, which may be null if it was never set.
     */
    protected String keyOf(@NonNull AnimalListEntity obj) {
        return obj.getAnimalId();
    }

    protected void insertEntity(AnimalListEntity request) {
        LOG.debug("insert!!!! start ");
        LOG.debug(request.toString());
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        // _id is left out so the table's autoincrement assigns it.
        cv.put(ID_COLUMN2, request.getAnimalId());
        cv.put(ICON_COLUMN, request.getIcon());
        cv.put(NAME_COLUMN, request.getName());
        LOG.debug("tableUri--" + tableUri);
        contentResolver.insert(tableUri, cv);
        LOG.debug("insert!!!! done ");
    }

    protected void updateEntity(@NonNull AnimalListEntity mUser, String selection, String[] selectionArgs) {
        ContentResolver contentResolver = context.getContentResolver();

        // Pre-query to find out whether any row matches the selection; with no match nothing is
        // written, and no row is inserted in its place.
        Cursor c = contentResolver.query(tableUri, null, selection, selectionArgs, null);
        LOG.debug("update!!!! (cursor == null)" + (c == null));
        if (c != null) {
            LOG.debug("update!!!! cursor.getCount() " + c.getCount());
            // getCount() is never negative, so moveToFirst alone decides whether the update runs.
            if (c.getCount() >= 0 && c.moveToFirst()) {
                LOG.debug("update!!!! cursor move to first ");
                ContentValues cv = new ContentValues();
                cv.put(ID_COLUMN2, mUser.getAnimalId());
                cv.put(ICON_COLUMN, mUser.getIcon());
                cv.put(NAME_COLUMN, mUser.getName());
                c.close();
                // Every row matching the selection gets all three columns, including animal_id,
                // overwritten; ANIMAL_LIST_URI is the same value the constructor stores in
                // tableUri.
                contentResolver.update(ANIMAL_LIST_URI, cv, selection, selectionArgs);
                LOG.debug("update!!!! done ");
            } else {
                c.close();
            }
        }
    }
}
