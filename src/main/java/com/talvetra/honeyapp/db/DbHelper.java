/*
 * Maps a model class T onto one SQLite table by reflection: fields carrying DBColumn become
 * columns, and a DBTable annotation on the class supplies the table name and whether the whole
 * object is also stored as JSON in the "json" column. Every write turns an object into
 * ContentValues through getColumnPair. Reads either parse that JSON column back into objects
 * (findByCondition) or rebuild each object column by column (findByConditionModel with getObject).
 * Each operation takes a database from AtomicMapManager for getDBType() and hands it back through
 * closeDatabase in a finally block. Most write methods also lock on the helper instance.
 */
package com.talvetra.honeyapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.core.glcore.util.DebugLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.kit.JsonValueConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DbHelper<T> {
    /**
     * Keyed by field name; unannotated fields map to null, which getColumnPair uses to skip them.
     */
    private HashMap<String, DBColumn> columnHashMap;
    private Class<T> clazz;
    protected AtomicMapManager databaseManager;
    /**
     * Declared fields of clazz, cached once and shared by getColumnPair and getPrimaryColumn.
     */
    private Field[] fields;

    /**
     * Selects which database AtomicMapManager opens for every call here; subclasses can override
     * it to use a different one.
     */
    public int getDBType() {
        return 0;
    }

    public SQLiteDatabase getWritableDatabase() {
        return this.databaseManager.getWritableDatabase(getDBType());
    }

    public boolean checkColumnExist(SQLiteDatabase mDB, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ");
            builder.append(tableName);
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all getColumnIndex needs.
            builder.append(" LIMIT 0");

            cursor = mDB.rawQuery(builder.toString(), null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1)
                result = true;
        } catch (Exception e) {
            // Any failure, such as a missing table, is logged and reported as false rather than
            // thrown.
            Log.e("", "checkColumnExists1..."
                    + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }


    public void closeWritableDatabase() {
        this.databaseManager.closeDatabase(getDBType());
    }


    /**
     * Works on the caller's database and does not close it, so the caller owns that connection.
     */
    public long excuteUpdate(SQLiteDatabase database, ContentValues values, String whereCase, String[] whereArgs) {
        return database.update(tableName(), values, whereCase, whereArgs);
    }

    public long updateById(ContentValues values, String whereCase, String[] whereArgs) {
        // Locking on this serializes it with the other locked writers of the same helper.
        synchronized (this) {
            SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
            try {
                // db.update返回更新的行数
                long result = db.update(tableName(), values,
                        whereCase, whereArgs);
                return result;
            } finally {
                this.databaseManager.closeDatabase(getDBType());
            }
        }
    }


    public long updateById(T object) {
        synchronized (this) {
            ContentValues values = getColumnPair(object);
            SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
            try {
                // replace deletes a row whose key conflicts and inserts the new values, or simply
                // inserts when no row matches; the result is the new row id or -1.
                long result = db.replace(tableName(), null, values);
                return result;
            } finally {
                this.databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public void replace(List<T> data) {
        if ((data == null) || (data.size() == 0))
            return;
        synchronized (this) {
            SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
            try {
                long start = new Date().getTime();
                // All rows share one transaction; setTransactionSuccessful is reached only if
                // every replace returns, so an exception rolls back the whole list.
                db.beginTransaction();
                try {
                    for (T object : data) {
                        ContentValues values = getColumnPair(object);
                        db.replace(tableName(), null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                long end = new Date().getTime();
            } finally {
                this.databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public void inserts(List<T> data) {
        if ((data == null) || (data.size() == 0))
            return;
        synchronized (this) {
            SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
            try {
                db.beginTransaction();
                try {
                    for (T object : data) {
                        ContentValues values = getColumnPair(object);
                        // A row that fails to insert is skipped while the remaining rows still
                        // commit with the transaction.
                        try {
                            db.insert(tableName(), null, values);
                        } catch (Exception exp) {
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                this.databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public void insert(T object) {
        synchronized (this) {
            // getColumnPair runs outside the try, so its exceptions reach the caller while insert
            // errors are only printed.
            ContentValues values = getColumnPair(object);
            SQLiteDatabase db = databaseManager.getWritableDatabase(getDBType());
            try {
                db.insert(tableName(), null, values);
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public void insertOrUpdate(T object) {
        synchronized (this) {
            ContentValues values = getColumnPair(object);
            SQLiteDatabase db = databaseManager.getWritableDatabase(getDBType());
            try {
                // 4 is SQLiteDatabase's IGNORE conflict algorithm, so a row whose key already
                // exists is left alone and the call reports -1.
                long result = db.insertWithOnConflict(tableName(), null, values, 4);

                if (result == -1) {
                    // Falls back to a replace; the nested synchronized block re-enters the same
                    // lock, so it does not deadlock.
                    updateById(object);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public void replace(T object) {
        synchronized (this) {
            ContentValues values = getColumnPair(object);
            SQLiteDatabase db = databaseManager.getWritableDatabase(getDBType());
            try {
                db.replace(tableName(), null, values);
            } finally {
                databaseManager.closeDatabase(getDBType());
            }
        }
    }

    public int count(String where, String[] args) {
        int total = 0;
        SQLiteDatabase db = null;
        db = this.databaseManager.getWritableDatabase(getDBType());
        if (db == null) {
            this.databaseManager.closeDatabase(getDBType());
            return total;
        }
        Cursor cur = null;
        try {
            // A count(*) projection yields one row and one column, read by getInt(0); any query
            // failure leaves total at 0.
            cur = db.query(tableName(), new String[]{"count(*) "}, where, args, null, null, "", "");
            if (cur.moveToFirst()) {
                total = cur.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.databaseManager.closeDatabase(getDBType());
        }
        return total;
    }

    public int deleteByFilter(String where, String[] args) {
        SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
        try {
            // A null where clause deletes every row.
            int result = db.delete(tableName(), where, args);
            return result;

        } finally {
            this.databaseManager.closeDatabase(getDBType());
        }
    }

    public int deleteById(String id) {
        SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
        try {
            // Throws before deleting when the model has no primary column; the finally block still
            // closes the database.
            String primary = getPrimaryColumn();
            int result = db.delete(tableName(), primary + "=?", new String[]{id});
            return result;

        } finally {
            this.databaseManager.closeDatabase(getDBType());

        }
    }

    public int deleteByGroupId(String column, String groupId) {
        SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
        try {
            // The column name is put into the SQL text as given, while the value is bound as an
            // argument.
            int result = db.delete(tableName(), column + "=?", new String[]{groupId});
            return result;

        } finally {
            this.databaseManager.closeDatabase(getDBType());
        }
    }

    public int deleteAll() {
        SQLiteDatabase db = this.databaseManager.getWritableDatabase(getDBType());
        try {
            int result = db.delete(tableName(), null, null);
            return result;

        } finally {
            this.databaseManager.closeDatabase(getDBType());
        }
    }


    public T findByModelId(String id) {

        // Rebuilds the row from its columns; findById below parses the stored JSON instead. Both
        // return only the first match, or null when none.
        String primary = getPrimaryColumn();
        List<T> all = findByModelCondition(primary + "=?", id);
        return (all == null || all.size() == 0) ? null
                : all.get(0);
    }

    public T findById(String id) {
        String primary = getPrimaryColumn();
        List<T> all = findByCondition(primary + "=?", id);
        return (all == null || all.size() == 0) ? null
                : all.get(0);
    }


    /**
     * The Class is passed in because T is erased at runtime, and the column cache is built once
     * here.
     */
    public DbHelper(Class<T> clazz) {
        this.clazz = clazz;
        this.databaseManager = AtomicMapManager.getInstance();
        this.columnHashMap = new HashMap<>();
        initReflectCache();
    }

    private void initReflectCache() {
        if (fields == null) {
            fields = clazz.getDeclaredFields();
        }

        for (Field field : fields) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            columnHashMap.put(field.getName(), dbColumn);
        }
    }

    protected ContentValues getColumnPair(T object) {
        ContentValues values = new ContentValues();
        if (fields == null) {
            fields = clazz.getDeclaredFields();
        }
        for (Field field : fields) {
            DBColumn dbColumn = columnHashMap.get(field.getName());
            if (dbColumn == null) {
                continue;
            }

            String columnName = "";
            // A column name of "auto" means the field's own name is used as the column name.
            if ("auto".equals(dbColumn.name())) {
                columnName = field.getName();
            } else {
                columnName = dbColumn.name();
            }

            try {
                field.setAccessible(true);
                Object result = field.get(object);

                // Dates are stored as epoch milliseconds whatever column type is declared.
                if (result instanceof Date) {
                    values.put(columnName, ((Date) result).getTime());
                } else {
                    if (dbColumn.type() == DBColumn.Type.TEXT) {
                        // String.valueOf turns a null field into the text "null".
                        values.put(columnName, String.valueOf(result));
                    } else if (dbColumn.type() == DBColumn.Type.VARCHAR_50) {
                        values.put(columnName, String.valueOf(result));
                    } else if (dbColumn.type() == DBColumn.Type.NUMERIC) {
                        values.put(columnName, String.valueOf(result));
                    } else if ((dbColumn.type() != DBColumn.Type.INTEGER)
                            && (dbColumn.type() != DBColumn.Type.BOOLEAN)) {
                        if (dbColumn.type() == DBColumn.Type.JSON) {
                            Gson gson = new GsonBuilder().setPrettyPrinting()
                                    .create();// 支持生成JSON时对json进行格式化
                            // The value is serialized with GsonHelper, passed through
                            // JsonValueConverter, and then pretty-printed by a fresh Gson before
                            // storage.
                            String value = gson.toJson(JsonValueConverter.convert(GsonHelper.getInstance().toJson(result)));
                            values.put(columnName, value);
                        } else if ((dbColumn.type() == DBColumn.Type.LONG)
                                || (dbColumn.type() == DBColumn.Type.DATE)) {
                            // The cast needs a boxed Long in the field, or it throws
                            // ClassCastException.
                            values.put(columnName, (Long) result);
                        } else {
                            // Reached for any declared type not handled above.
                            throw new RuntimeException("un_support - 在注解中");
                        }
                    } else if (result instanceof Integer) {
                        values.put(columnName, (Integer) result);
                    } else if (result instanceof Boolean) {
                        // Booleans are stored as 1 or 0, e.g. true becomes 1.
                        values.put(columnName, ((Boolean) result) ? 1 : 0);
                    } else {
                        // Other values go through their text, so a Long 7 becomes "7" and then 7;
                        // text that is not an int, such as "null", throws NumberFormatException.
                        values.put(
                                columnName,
                                Integer.parseInt(String.valueOf(result)));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (userJson() == true) {
            // The whole object is stored as JSON too, which is the only column findByCondition
            // reads back.
            values.put(JSON_COLUMN, GsonHelper.getInstance().toJson(object));
        }

        return values;
    }

    private boolean userJson() {
        DBTable dbTable = clazz.getAnnotation(DBTable.class);
        // A class without DBTable counts as JSON-enabled, so JSON storage is the default.
        if (dbTable == null || dbTable.userJson()) {
            return true;
        } else {
            return false;
        }
    }

    protected static final String JSON_COLUMN = "json";

    protected String tableName() {
        // Falls back to the class's simple name when the annotation is missing or its tableName is
        // empty.
        DBTable dbTable = clazz.getAnnotation(DBTable.class);
        if ((dbTable == null)) {
            return clazz.getSimpleName();
        } else if (TextUtils.isEmpty(dbTable.tableName())) {
            return clazz.getSimpleName();
        } else {
            return dbTable.tableName();
        }
    }

    protected String getPrimaryColumn() {
        if (fields == null) {
            fields = clazz.getDeclaredFields();
        }
        for (Field field : fields) {
            // Reads the annotation directly rather than the cache; the first field marked primary
            // wins.
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            if (dbColumn == null) {
                continue;
            }
            if (dbColumn.primary()) {
                return "auto".equals(dbColumn.name()) ? field.getName()
                        : dbColumn.name();
            }
        }
        // With no primary field, subclasses must override this method or every id lookup throws.
        throw new RuntimeException("没有找到主键，需要model对象添加主键，或者子类实现该方法");
    }

    public List<T> findByCondition(String selection, String... selectionArgs) {
        return findByCondition(selection, selectionArgs, null, null);
    }

    public List<T> findByConditionByOrdered(String selection, String orderBy, String... selectionArgs) {
        return findByCondition(selection, selectionArgs, orderBy, null);
    }

    public List<T> findByModelCondition(String selection, String... selectionArgs) {
        return findByConditionModel(selection, selectionArgs, null, null);
    }


    public List<T> findByCondition(String selection,
                                   String[] selectionArgs, String sortOrder, String limit) {
        List<T> list = new ArrayList<>();
        StringBuilder jsonSb = new StringBuilder();
        jsonSb.append("[");
        SQLiteDatabase db = this.databaseManager.getReadableDatabase(getDBType());
        Cursor cur = null;

        // Only the json column is fetched, so rows written with userJson off come back without
        // data.
        cur = db.query(tableName(), new String[]{JSON_COLUMN},
                selection, selectionArgs, null, null, sortOrder, limit);

        try {

            final String[] items = new String[cur.getCount()];
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                cur.moveToNext();
                String item = cur.getString(0);
                // An empty value leaves its slot null, which join writes as the text null, giving
                // a null entry in the result.
                if (!TextUtils.isEmpty(item))
                    items[i] = item;
            }
            // The rows become one JSON array text, for example "[{...},{...}]", or "[]" for no
            // rows, which yields an empty list.
            jsonSb.append(join(items, ","));
            jsonSb.append("]");

            // Builds the runtime type ArrayList<T> so Gson creates T elements instead of generic
            // maps.
            Type mapType = $Gson$Types.newParameterizedTypeWithOwner(
                    null, ArrayList.class, clazz);

            list = (List<T>) GsonHelper.getInstance().fromJson(jsonSb.toString(),
                    mapType);
            return list;
        } finally {
            cur.close();
            this.databaseManager.closeDatabase(getDBType());
        }
    }

    public List<String> findIdsByCondition(String column,
                                   String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<String> list = new ArrayList<>();
        StringBuilder jsonSb = new StringBuilder();
        SQLiteDatabase db = this.databaseManager.getReadableDatabase(getDBType());
        Cursor cur = null;

        // Returns one column's values as strings in query order.
        cur = db.query(tableName(), new String[]{column},
                selection, selectionArgs, null, null, sortOrder, limit);

        try {

            final String[] items = new String[cur.getCount()];
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                cur.moveToNext();
                String item = cur.getString(0);
                list.add(item);
            }
            return list;
        } finally {
            cur.close();
            this.databaseManager.closeDatabase(getDBType());
        }
    }


    public List<T> findByConditionModel(String selection,
                                        String[] selectionArgs, String sortOrder, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cur = null;
        try {
            // The projection is taken from the keys getColumnPair produces for a fresh instance,
            // so T needs a public no-argument constructor.
            Set<String> keys = getColumnPair(clazz.newInstance()).keySet();
            if (columnHashMap.get(JSON_COLUMN) == null) {
                // The JSON column is dropped unless the model itself declares an annotated field
                // named json.
                keys.remove(JSON_COLUMN);
            }

            String[] ss = keys.toArray(new String[keys.size()]);

            SQLiteDatabase db = this.databaseManager.getReadableDatabase(getDBType());

            // These column names must equal field names, because getObject finds each field by its
            // column name.
            cur = db.query(tableName(), ss,
                    selection, selectionArgs, null, null, sortOrder, limit);

            for (int i = 0, len = cur.getCount(); i < len; i++) {
                cur.moveToNext();

                T t = getObject(cur, ss);
                list.add(t);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.databaseManager.closeDatabase(getDBType());
        }
        return list;
    }

    public T getObject(Cursor cur, String[] ss) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        T t = clazz.newInstance();
        int j = 0;
        // ss follows the cursor's column order, so j is the matching cursor index for each field.
        for (String str : ss) {
            Field field = clazz.getDeclaredField(str);
            field.setAccessible(true);
            DBColumn dbColumn = columnHashMap.get(str);
            if (dbColumn.type() == DBColumn.Type.INTEGER) {
                // setInt needs a primitive int field.
                field.setInt(t, cur.getInt(j));
            } else if (dbColumn.type() == DBColumn.Type.DATE) {
                long time = cur.getLong(j);
                Date date = new Date(time);
                field.set(t, date);
            } else if (dbColumn.type() == DBColumn.Type.BOOLEAN) {
                int i = cur.getInt(j);
                // Only 1 maps to true; any other stored number gives false.
                boolean b = i == 1 ? true : false;
                field.setBoolean(t, b);
            } else if (dbColumn.type() == DBColumn.Type.LONG) {
                long l = cur.getLong(j);
                field.setLong(t, l);
            } else {
                // Every other column type is set from the column's text, so the field must accept
                // a String.
                field.set(t, cur.getString(j));
            }
            j++;
        }

        return t;
    }


    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     */
    public boolean tableIsExist(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            SQLiteDatabase db = this.databaseManager.getReadableDatabase(getDBType());
            // Table names live in sqlite_master; a count above 0 means the table exists.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            DebugLog.d("sql","sql"+sql);
            Cursor cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                DebugLog.d("sql","count"+count);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure is printed and reported as false.
            e.printStackTrace();
        }
        return result;
    }



    public static String join(String[] elements, String separator) {
        // A null array gives an empty string; otherwise the array is joined as a list.
        return elements == null ? "" : join(Arrays.asList(elements), separator);
    }

    public static String join(Iterable<?> elements, String separator) {
        if (elements == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Object object : elements) {
            // The separator goes in only once the builder has text, so {"x","y"} with "," gives
            // "x,y", and {"", "a"} gives "a".
            if (builder.length() > 0 && separator != null) {
                builder.append(separator);
            }
            builder.append(object);
        }

        return builder.toString();
    }

}
