/*
 * Generic asynchronous cache table over a content provider. Each public method packs an operation
 * into a Command holding an opcode and a Payload, which carries the where clause, selection
 * arguments, projection, sort order, entities and callback, and submits it to a fresh AsyncTask.
 * On the worker thread, executeCommand dispatches on the opcode: it either calls the
 * ContentResolver directly on tableUri or calls the subclass hooks queryRaw, insertRaw and
 * updateRaw, and it writes results back into the same Payload. onPostExecute then passes the
 * command to notifyCallback on the main thread, which calls a CountCallback for counts and a
 * ListCallback for everything else.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.data.ProviderAuthorities;
import com.talvetra.molive.data.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @param <T>  改table对应的Entity类型
 * @param <PK> 改table主键
 */
public abstract class EntityTable<T extends BaseEntity, PK extends Serializable> {

    /**
     * Supplies the value bound to every primaryKeyColumn=? clause. It is turned into text with
     * String.valueOf, so a null key becomes the string "null".
     */
    protected abstract PK getPrimaryValue(@NonNull T t);

    /**
     * Opcodes routed by executeCommand. Any other value reaches its default branch, which makes
     * executeCommand return null.
     */
    protected interface OperationCodes {
        int OP_INSERT = 0x00010001;
        int OP_DELETE_WHERE = 0x00010002;
        int OP_DELETE_LIST = 0x00010003;
        int OP_DELETE_ALL = 0x00010004;
        int OP_QUERY = 0x00010005;
        int OP_UPDATE = 0x00010006;
        int OP_UPDATE_LIST = 0x00010007;
        int OP_COUNT = 0x00010008;
        int OP_UPSERT_LIST = 0x00010009;
    }

    public static final String TABLE_USER_PROFILE = "user_profile";
    public static final String TABLE_LIVE_MUSIC = "live_music";
    public static final String TABLE_SCREEN_RECODER = "screen_recoder";
    public static final String TABLE_ANIMAL_LIST = "animal_list";
    public static final String TABLE_CATCH_ANIMAL_LIST = "catch_animal_list";

    public static final String ID_COLUMN = BaseColumns._ID;
    public static final String USER_ID_COLUMN = "userid";

    public static final String AUTHORITY = ProviderAuthorities.getMoLiveAuthority();
    protected static final char PATH_SEPARATOR = '/';
    public static final Uri USER_PROFILE_URI = Uri.parse(new StringBuffer().append("content://").append(AUTHORITY).append(PATH_SEPARATOR).append(TABLE_USER_PROFILE).toString());
    public static final Uri LIVE_MUSIC_URI = Uri.parse(new StringBuffer().append("content://").append(AUTHORITY).append(PATH_SEPARATOR).append(TABLE_LIVE_MUSIC).toString());
    public static final Uri SCREEN_RECODER_URI = Uri.parse(new StringBuffer().append("content://").append(AUTHORITY).append(PATH_SEPARATOR).append(TABLE_SCREEN_RECODER).toString());

    public static final Uri ANIMAL_LIST_URI = Uri.parse(new StringBuffer().append("content://").append(AUTHORITY).append(PATH_SEPARATOR).append(TABLE_ANIMAL_LIST).toString());

    public static final Uri CATCH_ANIMAL_LIST_URI = Uri.parse(new StringBuffer().append("content://").append(AUTHORITY).append(PATH_SEPARATOR).append(TABLE_CATCH_ANIMAL_LIST).toString());

    /**
     * Static, so it is shared by every instance of every subclass. insertAll and updateAllRaw hold
     * it for a whole batch, so batch writes of all tables run one at a time.
     */
    protected static final byte[] LOCK = new byte[0];

    protected TaggedLogger log = new TaggedLogger(getClass().getSimpleName());
    protected String tableName;

    protected final String dropTablePrefix = "DROP TABLE IF EXISTS ";

    protected Uri tableUri;
    /**
     * Defaults to _id and is replaced by the two-argument constructor. Every keyed where clause
     * and checkExists use this column.
     */
    protected String primaryKeyColumn = ID_COLUMN;
    protected Context context;

    public EntityTable(Context ctx) {
        this.context = ctx;
        // A null context falls back to the application context, so getContentResolver can be
        // called later without a null check.
        if (context == null) {
            context = DeviceInfoUtil.getAppContext();
        }
    }

    public EntityTable(Context ctx, String primaryKeyColumn) {
        this(ctx);
        this.primaryKeyColumn = primaryKeyColumn;
    }

    public abstract String createTableSql();

    /**
     * Called on the worker thread for OP_QUERY. The list it returns replaces the payload's
     * entities and is what the ListCallback receives.
     */
    protected abstract ArrayList<T> queryRaw(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Called once per entity; where and args decide which rows receive that entity's values.
     */
    protected abstract void updateRaw(@NonNull T obj, String where, String[] args);

    protected abstract void insertRaw(T obj);

    /**
     * 检测主键是否存在
     */
    public void checkExists(PK pk_value, final ExistListener cb) {
        // A null key reports false at once on the calling thread and starts no background task, so
        // save then inserts.
        if (pk_value == null) {
            if (cb != null) {
                cb.onResult(false);
            }
        } else {
            checkExistsByField(primaryKeyColumn, pk_value.toString(), cb);
        }
    }

    /**
     * 检测某个字段的值是否与目标值相等
     */
    public void checkExistsByField(String field, String target_value, final ExistListener cb) {
        // Counts rows where the single field equals target_value. Any count above zero reports
        // true.
        String wheres[] = new String[]{field};
        String target[] = new String[]{target_value};
        countWhere(wheres, target, new CountCallback() {
            @Override
            public void onCount(int result) {
                if (result > 0) {
                    if (cb != null) {
                        cb.onResult(true);
                    }
                } else {
                    if (cb != null) {
                        cb.onResult(false);
                    }
                }
            }
        });
    }

    public void countWhere(String[] wheres, String[] target, CountCallback cb) {
        // Joins the fields with "and". For example, {"a","b"} runs: i=0 appends "a=? ", the
        // pre-increment test 1<2 appends "and ", and the decrement restores i; i=1 appends "b=? ",
        // and the test 2<2 fails. The result is "a=? and b=? ", with one ? per entry of target in
        // the same order.
        StringBuilder sb = new StringBuilder();
        int count = wheres.length;
        for (int i = 0; i < count; ++i) {
            sb.append(wheres[i]).append("=? ");
            if (++i < count) {
                sb.append("and ");
            }
            --i;
        }
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        // OP_COUNT never reads this one-null-element list; the count travels back in countResult.
        list.add(null);
        Payload p = new Payload();
        p.setCallback(cb);
        p.setSelectionArgs(target);
        p.setWhere(sb.toString());
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_COUNT;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void save(T t, @Nullable final ListCallback<T> callback) {
        // Runs as two background tasks in sequence: a count on the key, then, after the
        // main-thread callback, either updateEntity or insert. The callback receives the list from
        // that second command.
        PK pk = getPrimaryValue(t);
        final T entity = t;
        checkExists(pk, new ExistListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    updateEntity(entity, callback);
                } else {
                    insert(entity, callback);
                }
            }
        });
    }

    public void saveSilently(T t) {
        // Same two-step check and write as save, with no callback, so notifyCallback skips
        // delivery.
        PK pk = getPrimaryValue(t);
        final T entity = t;
        checkExists(pk, new ExistListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    updateEntity(entity, null);
                } else {
                    insert(entity, null);
                }
            }
        });
    }

    /**
     * Inserts or updates every entity of the list by primary key, without a callback.
     */
    public void saveAll(ArrayList<T> list) {
        // Sets no callback, so nothing is told when the upsert finishes.
        Command cobj = new Command();
        Payload p = new Payload();
        p.setWhere(primaryKeyColumn + "=?");
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPSERT_LIST;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void saveList(ArrayList<T> list, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        Payload p = new Payload();
        // The callback receives the submitted list after the inserts and updates.
        p.setCallback(callback);
        p.setWhere(primaryKeyColumn + "=?");
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPSERT_LIST;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void queryWhere(String where, String wer_value[], @NonNull ListCallback<T> callback) {
        Command cobj = new Command();
        // The empty list is only a placeholder; OP_QUERY replaces it with the result of queryRaw.
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        p.setSelectionArgs(wer_value);
        p.setWhere(where);
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void queryWhereOrdered(String where, String wer_value[], String ordered, @NonNull ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        p.setSelectionArgs(wer_value);
        p.setWhere(where);
        // ordered is passed unchanged to the resolver as the SQL sort order.
        p.setSortOrder(ordered);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void queryEntity(T entity, @NonNull ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        // Matches on the key of the given entity; for a unique key column the result holds zero or
        // one row.
        p.setSelectionArgs(new String[]{String.valueOf(getPrimaryValue(entity))});
        p.setWhere(primaryKeyColumn + "=?");
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }


    public void queryById(@NonNull PK id, @NonNull ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        p.setSelectionArgs(new String[]{String.valueOf(id)});
        p.setWhere(primaryKeyColumn + "=?");
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void updateWhere(T obj, String where, String selectionArgs[], @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        // The single entity is written with the given where and args. With CatchAnimalTable's
        // updateRow, every matching row receives the same values.
        list.add(obj);
        p.setCallback(callback);
        p.setSelectionArgs(selectionArgs);
        p.setWhere(where);
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPDATE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void updateById(T obj, @NonNull PK pk, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        list.add(obj);
        p.setCallback(callback);
        // pk selects the row and may differ from obj's own key, so the row stored under pk is
        // overwritten with obj's fields.
        p.setSelectionArgs(new String[]{String.valueOf(pk)});
        p.setWhere(primaryKeyColumn + "=?");
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPDATE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void updateEntity(T obj, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        list.add(obj);
        p.setCallback(callback);
        // The key comes from obj itself. This command only updates; it does not insert when no row
        // matches.
        p.setSelectionArgs(new String[]{String.valueOf(getPrimaryValue(obj))});
        p.setWhere(primaryKeyColumn + "=?");
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPDATE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void updateList(ArrayList<T> list, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        Payload p = new Payload();
        p.setCallback(callback);
        // Each entity is later matched by its own key in OP_UPDATE_LIST, unlike updateWhere, which
        // shares one set of arguments.
        p.setWhere(primaryKeyColumn + "=?");
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_UPDATE_LIST;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void insert(T entity, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        // Inserts without any existence check; save and saveList decide between insert and update.
        list.add(entity);
        p.setCallback(callback);
        p.setEntities(list);
        cobj.opcode = OperationCodes.OP_INSERT;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void insertList(ArrayList<T> list, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        Payload p = new Payload();
        p.setCallback(callback);
        p.setEntities(list);
        // Reuses OP_INSERT; insertAll writes the whole list under LOCK.
        cobj.opcode = OperationCodes.OP_INSERT;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void deleteAll(@Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        // Deletes with a null where clause, so every row of the table is removed. The callback
        // receives the empty list.
        cobj.opcode = OperationCodes.OP_DELETE_ALL;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void deleteList(@NonNull ArrayList<T> list, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        // One delete per entity, each binding that entity's own key to this clause.
        p.setWhere(primaryKeyColumn + "=?");
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_DELETE_LIST;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void deleteEntity(@NonNull T entity, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        // Deletes by the entity's key; the callback receives an empty list, not the deleted
        // entity.
        p.setSelectionArgs(new String[]{String.valueOf(getPrimaryValue(entity))});
        p.setWhere(primaryKeyColumn + "=?");
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_DELETE_WHERE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void deleteById(@NonNull PK id, @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        p.setSelectionArgs(new String[]{String.valueOf(id)});
        p.setWhere(primaryKeyColumn + "=?");
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_DELETE_WHERE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void deleteWhere(String where, String wer_values[], @Nullable final ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        p.setProjection(null);
        // If where or wer_values is null, OP_DELETE_WHERE deletes nothing; for example,
        // deleteWhere("a=1", null, cb) removes no rows.
        p.setSelectionArgs(wer_values);
        p.setWhere(where);
        p.setSortOrder(null);
        cobj.opcode = OperationCodes.OP_DELETE_WHERE;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    public void query(String projection[], String where, String wer_values[], String sortOrder, @NonNull ListCallback<T> callback) {
        Command cobj = new Command();
        ArrayList<T> list = new ArrayList<T>();
        Payload p = new Payload();
        p.setEntities(list);
        p.setCallback(callback);
        // The projection reaches queryRaw unchanged, so it must contain every column the subclass
        // reads.
        p.setProjection(projection);
        p.setSelectionArgs(wer_values);
        p.setWhere(where);
        p.setSortOrder(sortOrder);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    /**
     * 查询所有语句
     */
    public void queryAll(@Nullable final ListCallback<T> callback) {
        // With where, arguments and sort order all null, every row is returned in the provider's
        // default order. A null callback makes notifyCallback deliver nothing.
        Command cobj = new Command();
        Payload p = new Payload();
        p.setEntities(new ArrayList<T>());
        p.setCallback(callback);
        cobj.opcode = OperationCodes.OP_QUERY;
        cobj.target = p;
        CommandTask ct = new CommandTask();
        ct.submit(cobj);
    }

    private void insertAll(ArrayList<T> entities) {
        synchronized (LOCK) {
            // Holds LOCK across the whole list, so the inserts of one batch are not interleaved
            // with another batch's inserts or updates.
            int i = 0, counts = entities.size();
            for (; i < counts; i++) {
                insertRaw(entities.get(i));
            }
        }
    }

    private void updateAllRaw(ArrayList<T> entities, String where) {
        synchronized (LOCK) {
            int i = 0, counts = entities.size();
            for (; i < counts; i++) {
                // Each entity binds its own key to the shared where clause.
                updateRaw(entities.get(i), where, new String[]{String.valueOf(getPrimaryValue(entities.get(i)))});
            }
        }
    }

    /**
     * Builds the statement that drops this table.
     */
    public String dropTableSql() {
        // Worked result for CatchAnimalTable: DROP TABLE IF EXISTS catch_animal_list.
        log.print("dropTable!!!!");
        StringBuffer sql = new StringBuffer();
        sql.append(dropTablePrefix);
        sql.append(tableName);
        return sql.toString();
    }

    private Command executeCommand(Command cobj) {
        // Runs on the worker thread. It fills the payload in place and returns the same command
        // for notifyCallback.
        if (cobj == null) {
            return null;
        }
        log.print("onMessage db_bean:" + cobj);
        Payload container;
        switch (cobj.opcode) {
            case OperationCodes.OP_INSERT: {
                container = (Payload) cobj.target;
                if (container != null) {
                    if (container.getEntities() != null) {
                        ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                        insertAll(entities);
                    }
                }
                break;
            }
            case OperationCodes.OP_DELETE_ALL: {
                ContentResolver resolver = context.getContentResolver();
                // A null where clause removes all rows; no entity list is read.
                resolver.delete(tableUri, null, null);
                break;
            }
            case OperationCodes.OP_DELETE_WHERE: {
                container = (Payload) cobj.target;
                if (container != null) {
                    // Both the clause and the arguments must be present, otherwise the command
                    // does nothing.
                    if (container.getWhere() != null && container.getSelectionArgs() != null) {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.delete(tableUri, container.getWhere(), container.getSelectionArgs());
                    }
                }
                break;
            }
            case OperationCodes.OP_DELETE_LIST: {
                container = (Payload) cobj.target;
                if (container != null) {
                    if (container.getWhere() != null) {
                        ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                        if (entities != null) {
                            ContentResolver resolver = context.getContentResolver();
                            for (T t : entities) {
                                // The payload carries the where clause and the entities, and each
                                // entity's own key fills the clause.
                                resolver.delete(tableUri, container.getWhere(), new String[]{String.valueOf(getPrimaryValue(t))});
                            }
                        }
                    }
                }
                break;
            }
            case OperationCodes.OP_QUERY: {
                container = (Payload) cobj.target;
                if (container != null) {
                    ArrayList<T> entities = queryRaw(container.getProjection(), container.getWhere(), container.getSelectionArgs(), container.getSortOrder());
                    // The placeholder list is swapped for the query result, so the callback sees
                    // the rows read from the table.
                    container.setEntities(entities);
                }
                break;
            }
            case OperationCodes.OP_UPDATE: {
                container = (Payload) cobj.target;
                if (container != null) {
                    ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                    if (entities != null) {
                        for (T t : entities) {
                            // Every entity uses the same where and args, so with several entities
                            // each later one overwrites the earlier ones on the same rows.
                            updateRaw(t, container.getWhere(), container.getSelectionArgs());
                        }
                    }
                    container.setEntities(entities);
                }
                break;
            }
            case OperationCodes.OP_UPDATE_LIST: {
                container = (Payload) cobj.target;
                if (container != null) {
                    ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                    if (entities != null) {
                        for (T t : entities) {
                            // Unlike OP_UPDATE, each entity here is matched by its own key.
                            updateRaw(t, container.getWhere(), new String[]{String.valueOf(getPrimaryValue(t))});
                        }
                    }
                    container.setEntities(entities);
                }
                break;
            }
            case OperationCodes.OP_COUNT: {
                container = (Payload) cobj.target;
                if (container != null) {
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        // A null cursor leaves the count at 0. If the query throws, countResult
                        // keeps its default 0, so the callback reports no match.
                        int count = 0;

                        Cursor cursor = resolver.query(tableUri, null,
                                container.getWhere(), container.getSelectionArgs(), null);
                        if (cursor != null) {
                            count = cursor.getCount();
                            cursor.close();
                        }
                        container.setCountResult(count);
                    } catch (Exception e) {

                    }
                }
                break;
            }
            // Each entity is sorted into insert or update by a separate existence query on its own
            // key. All inserts then run before all updates. The checks and writes are not one
            // atomic step. Any exception, including one from a null list, stops the rest of the
            // batch, and the callback then receives null instead of the list.
            case OperationCodes.OP_UPSERT_LIST: {
                container = (Payload) cobj.target;
                if (container != null) {
                    try {
                        ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                        ContentResolver resolver = context.getContentResolver();
                        Cursor cursor;
                        ArrayList<T> too_insert = new ArrayList<T>();
                        ArrayList<T> too_update = new ArrayList<T>();
                        for (T t : entities) {
                            cursor = resolver.query(tableUri, null,
                                    container.getWhere(), new String[]{String.valueOf(getPrimaryValue(t))}, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                too_update.add(t);
                            } else {
                                too_insert.add(t);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        insertAll(too_insert);
                        updateAllRaw(too_update, container.getWhere());
                    } catch (Exception e) {
                        container.setEntities(null);
                    }
                }
                break;
            }
            default:
                // An unknown opcode makes this method return null.
                cobj = null;
                break;
        }
        return cobj;
    }

    private void notifyCallback(Command cobj) {
        // Runs on the main thread from onPostExecute.
        Payload container = (Payload) cobj.target;
        log.print("handleMessage container:" + container);
        if (cobj.target != null && container != null && container.getCallback() != null) {
            // The callback's type depends on the opcode: countWhere stores a CountCallback, and
            // every other method stores a ListCallback.
            if (cobj.opcode == OperationCodes.OP_COUNT) {
                CountCallback callback = (CountCallback) container.getCallback();
                if (callback != null) {
                    callback.onCount(container.getCountResult());
                }
            } else {
                ListCallback<T> callback = (ListCallback<T>) container.getCallback();
                // The list delivered is the query result for OP_QUERY, the submitted list for
                // inserts and updates, an empty list for deleteAll, deleteEntity, deleteById and
                // deleteWhere, and null after a failed upsert.
                ArrayList<T> entities = (ArrayList<T>) container.getEntities();
                if (callback != null) {
                    callback.onList(entities);
                }
            }
        }
    }

    /**
     * Unit of work passed to CommandTask. In this class, target is always a Payload.
     */
    private class Command {
        public int opcode;
        public Object target;
    }

    private class Payload {
        /**
         * Holds an ArrayList of T, stored as Object and cast back wherever it is read.
         */
        private Object entities;
        private Object callback;
        private String[] projection;
        private String where;
        private String selectionArgs[];
        private String sortOrder;
        /**
         * Filled only by OP_COUNT; it stays at the int default 0 otherwise.
         */
        private int countResult;

        public int getCountResult() {
            return countResult;
        }

        public void setCountResult(int count_result) {
            this.countResult = count_result;
        }

        public Object getEntities() {
            return entities;
        }

        public void setEntities(Object entities) {
            this.entities = entities;
        }

        public Object getCallback() {
            return callback;
        }

        public void setCallback(Object callback) {
            this.callback = callback;
        }

        public String[] getProjection() {
            return projection;
        }

        public void setProjection(String[] projection) {
            this.projection = projection;
        }

        public String getWhere() {
            return where;
        }

        public void setWhere(String where) {
            this.where = where;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelectionArgs(String selectionArgs[]) {
            this.selectionArgs = selectionArgs;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Each public method creates one task and submits it once; an AsyncTask instance can be
     * executed only one time. doInBackground runs on a worker thread and onPostExecute runs on the
     * main thread.
     */
    private class CommandTask extends AsyncTask<Command, Void, Command> {

        /**
         * Left empty, and onPostExecute is not called for a cancelled AsyncTask, so a cancelled
         * command delivers no callback.
         */
        @Override
        protected void onCancelled() {
        }

        private CommandTask previousTask;

        public CommandTask() {
            if (previousTask != null) {
                previousTask.cancel(true);
            }
            // submit runs execute through this field, which the constructor points at the new task
            // itself.
            previousTask = this;
        }

        public void submit(Command commandObj) {
            previousTask.execute(commandObj);
        }

        @Override
        protected Command doInBackground(Command... params) {
            return runCommand(params);
        }

        @Override
        protected void onPostExecute(Command commandObj) {
            deliverResult(commandObj);
        }

        protected Command runCommand(Command... params) {
            // Only the first command is processed; submit always passes exactly one.
            return executeCommand(params[0]);
        }

        protected void deliverResult(Command commandObj) {
            notifyCallback(commandObj);
        }
    }

}
