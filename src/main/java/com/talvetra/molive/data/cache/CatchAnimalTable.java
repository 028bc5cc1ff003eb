/*
 * Maps CatchAnimalListEntity objects to the catch_animal_list table behind the content provider.
 * It supplies the schema and the raw query, insert and update hooks that EntityTable's background
 * commands call. The userid column acts as the key: the constructor passes it as the primary key
 * column and getPrimaryValue returns the entity's user id, so every keyed where clause built by
 * the base class matches on userid. Each row stores user id, name, icon and animal id as text next
 * to an auto-increment _id.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.molive.data.entity.CatchAnimalListEntity;

import java.util.ArrayList;

public class CatchAnimalTable extends EntityTable<CatchAnimalListEntity, String> {

    private static TaggedLogger logger = new TaggedLogger(CatchAnimalTable.class.getSimpleName());

    /**
     * Static lock that makes the queries of this class run one at a time. It is a different object
     * from the base class LOCK, so it does not order queries against the base class's batch
     * inserts and updates.
     */
    private static final byte[] LOCK3 = new byte[0];
    /**
     * These column names serve as the schema names, the ContentValues keys and the cursor lookups,
     * so createTableSql, queryRaw, insertRow and updateRow must all use the same values.
     */
    private String animalIdColumn="animal_id";
    private String nameColumn="name";
    private String iconColumn="icon";


    /**
     * Returning the user id here makes the base class bind the entity's user id to every userid=?
     * clause.
     */
    @Override
    protected String getPrimaryValue(@NonNull CatchAnimalListEntity obj) {
        return userIdOf(obj);
    }

    @Override
    protected void updateRaw(@NonNull CatchAnimalListEntity obj, String where, String[] args) {
        updateRow(obj, where, args);
    }

    @Override
    protected void insertRaw(CatchAnimalListEntity obj) {
        insertRow(obj);
    }

    /**
     * tableUri and tableName are set only after super returns, so the base constructor must not
     * use them.
     */
    public CatchAnimalTable(Context ctx) {
        super(ctx, USER_ID_COLUMN);
        tableUri = CATCH_ANIMAL_LIST_URI;
        tableName =  TABLE_CATCH_ANIMAL_LIST;
    }

    @Override
    public String createTableSql() {
        // Worked result: create table catch_animal_list(_id integer primary key
        // AUTOINCREMENT,userid text unique,name text,icon text,animal_id  text); and the unique
        // constraint allows at most one row per user id.
        StringBuffer sql = new StringBuffer();
        sql.append("create table ");
        sql.append(tableName);
        sql.append("(");
        sql.append(ID_COLUMN).append(" integer primary key AUTOINCREMENT,");
        sql.append(USER_ID_COLUMN).append(" text unique,");
        sql.append(nameColumn+" text,");
        sql.append(iconColumn+" text,");
        sql.append(animalIdColumn +"  text");

        sql.append(");");
        return sql.toString();
    }

    @Override
    protected ArrayList<CatchAnimalListEntity> queryRaw(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Runs on the command task's worker thread, because the base class calls it from
        // executeCommand.
        synchronized (LOCK3) {
            logger.print("query!!!!");
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(tableUri, projection, selection, selectionArgs, sortOrder);
            ArrayList<CatchAnimalListEntity> entities = new ArrayList<CatchAnimalListEntity>();
            // A null cursor or a cursor with no rows yields an empty list, never null, so OP_QUERY
            // callers always receive a list.
            if (cursor != null) {
                if (cursor.getCount() < 1) {
                    cursor.close();
                } else {
                    int counts = cursor.getCount();
                    if (counts > 0) {
                        cursor.moveToFirst();
                    }
                    do {
                        CatchAnimalListEntity entity = new CatchAnimalListEntity();
                        // getColumnIndex returns -1 for a column absent from the cursor, so a
                        // projection passed through query must be null or contain all four columns
                        // read here.
                        entity.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID_COLUMN)));
                        entity.setAnimalId(cursor.getString(cursor.getColumnIndex(animalIdColumn)));
                        entity.setIcon(cursor.getString(cursor.getColumnIndex(iconColumn)));
                        entity.setName(cursor.getString(cursor.getColumnIndex(nameColumn)));
                        entities.add(entity);
                    } while (cursor.moveToNext());
                    cursor.close();
                    logger.print("query done!!!!");
                }

            }
            return entities;
        }
    }

    /**
     * The _id value comes from AUTOINCREMENT. This method does no existence check; insert versus
     * update is decided in the base class.
     */
    protected void insertRow(CatchAnimalListEntity obj) {

        logger.print("insert!!!! start ");
        logger.print(obj.toString());
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(USER_ID_COLUMN, obj.getUserId());
        values.put(animalIdColumn, obj.getAnimalId());
        values.put(iconColumn, obj.getIcon());
        values.put(nameColumn, obj.getName());

        logger.print("mTableUri--"+tableUri);
        resolver.insert(tableUri, values);
        logger.print("insert!!!! done ");
    }

    protected void updateRow(@NonNull CatchAnimalListEntity obj, String where, String[] args){
        ContentResolver resolver = context.getContentResolver();
        // Queries with the same where clause and arguments first. The update runs only when
        // moveToFirst finds at least one matching row; with no match, nothing is written and no
        // row is inserted.
        Cursor cursor = resolver.query(tableUri, null, where, args, null);
        logger.print("update!!!! (cursor == null)" +(cursor == null));
        if (cursor != null) {
            logger.print("update!!!! cursor.getCount() " + cursor.getCount());
            if (cursor.getCount() >= 0 && cursor.moveToFirst()) {
                logger.print("update!!!! cursor move to first ");
                ContentValues values = new ContentValues();
                // All four columns are overwritten, userid included. For example, updateById with
                // key "a" and an entity whose user id is "b" rewrites the row for "a" so that its
                // userid becomes "b".
                values.put(USER_ID_COLUMN, obj.getUserId());
                values.put(animalIdColumn, obj.getAnimalId());
                values.put(iconColumn, obj.getIcon());
                values.put(nameColumn, obj.getName());
                cursor.close();
                // CATCH_ANIMAL_LIST_URI is the same URI the constructor stores in tableUri.
                resolver.update(CATCH_ANIMAL_LIST_URI, values, where, args);
                logger.print("update!!!! done ");
            } else {
                cursor.close();
            }
        }
    }


    protected String userIdOf(@NonNull CatchAnimalListEntity obj) {
        return obj.getUserId();
    }

}
