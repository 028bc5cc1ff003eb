/*
 * Holds two SQLite helpers, one for a global database and one for a per-user database whose name
 * includes the current user id. Open and close calls are passed to AtomicGlobalManager or
 * AtomicManager according to the type. The private helper builds tables from classes by
 * reflection: DBColumn-annotated fields come first, then ten spare NUMERIC columns and a json text
 * column, plus an autoincrement _id when no primary key is declared. Upgrades only add tables,
 * using create-if-not-exists. The account database name is fixed when its helper is built, so a
 * new user id takes effect only after resetHelper.
 */
package com.talvetra.honeyapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.statistic.FlowEntityWrapper;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.log.DefaultLogger;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * create table upon different DB
 */

public class AtomicMapManager {

    public static String FiledPrefix = "filed_";

    /**
     * Eager singleton, so class loading needs both DeviceInfoUtil.getAppContext() and
     * UserManager.getInstance().getUserId() to be usable.
     */
    private static final AtomicMapManager ourInstance = new AtomicMapManager();

    private Logger loger = new DefaultLogger("AtomicMapManager");

    public static AtomicMapManager getInstance() {
        return ourInstance;
    }

    /**
     * Any type other than TYPE_GLOBAL, not only TYPE_ACCOUNT, gives "Honey2_" followed by the user
     * id read at this moment; for example, user id 42 gives Honey2_42.
     */
    public static String getDBName(int type){
        return type == TYPE_GLOBAL ? "HONEY" : "Honey2_" + UserManager.getInstance()
                .getUserId();
    }

    /**
     * Any non-global type gets the account version, 4.
     */
    public static int getDBVersion(int type){
        return type == TYPE_GLOBAL ? DB_GLOBAL_VERSION : DB_ACCOUNT_VERSION;
    }

    public static final int DB_GLOBAL_VERSION = 8;
    public static final int DB_ACCOUNT_VERSION = 4;

    public static final int TYPE_GLOBAL = 0;
    public static final int TYPE_ACCOUNT = 1;
    public SQLiteOpenHelper globalSqlhelper;
    AtomicGlobalManager mGlobalManager;
    public SQLiteOpenHelper accountSqlHelper;
    AtomicManager mAccountMananger;

    /**
     * Helpers are built first because each manager is obtained with its helper.
     */
    private AtomicMapManager() {
        globalSqlhelper = new MySQLiteHelper(DeviceInfoUtil.getAppContext(),TYPE_GLOBAL);
        accountSqlHelper = new MySQLiteHelper(DeviceInfoUtil.getAppContext(),TYPE_ACCOUNT);
        mGlobalManager = AtomicGlobalManager.getInstance(globalSqlhelper);
        mAccountMananger = AtomicManager.getInstance(accountSqlHelper);
    }

    /**
     * These methods synchronize on the singleton, so opening and closing do not interleave across
     * threads through this class.
     */
    public synchronized SQLiteDatabase getWritableDatabase(int type) {
        return type == TYPE_GLOBAL ? mGlobalManager.getWritableDatabase() :
                mAccountMananger.getWritableDatabase();
    }
    public synchronized SQLiteDatabase getReadableDatabase(int type) {
        return type == TYPE_GLOBAL ? mGlobalManager.getReadableDatabase() :
                mAccountMananger.getReadableDatabase();
    }
    public synchronized void closeDatabase(int type) {
        if(type == TYPE_GLOBAL){
            mGlobalManager.closeDatabase();
        }else {
            mAccountMananger.closeDatabase();
        }
    }
    /**
     * Clears both manager classes' static state, then builds fresh helpers, so the account helper
     * computes its database name from the current user id again.
     */
    public synchronized void resetHelper() {
        AtomicGlobalManager.resetHelper();
        AtomicManager.resetHelper();

        globalSqlhelper = new MySQLiteHelper(DeviceInfoUtil.getAppContext(),TYPE_GLOBAL);
        accountSqlHelper = new MySQLiteHelper(DeviceInfoUtil.getAppContext(),TYPE_ACCOUNT);

        mGlobalManager = AtomicGlobalManager.getInstance(globalSqlhelper);
        mAccountMananger = AtomicManager.getInstance(accountSqlHelper);
    }

    private class MySQLiteHelper extends SQLiteOpenHelper {

        /**
         * Scratch array, overwritten on every _createTable call.
         */
        private Field[] fields;
        private int dbType = TYPE_GLOBAL;
        public MySQLiteHelper(Context context, int typeDb) {
            // Name and version are chosen once, from the type given here.
            super(context, getDBName(typeDb), null, getDBVersion(typeDb));
            dbType = typeDb;
        }

        /**
         * SQLiteOpenHelper calls onCreate only when the database file does not yet exist.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            if(dbType == TYPE_GLOBAL){
                onCreateGlobal(db);
            }else {
                onCreateAccount(db);
            }
        }

        private void onCreateGlobal(SQLiteDatabase db) {
            _createTable(db, VideoInfo.class);
            _createTable(db, MusicBean.class);
        }

        private void onCreateAccount(SQLiteDatabase db) {
            // HATransforBean's table name comes from its static getTableName rather than from the
            // DBTable lookup.
            _createTable(db, HATransforBean.class,HATransforBean.getTableName());
            _createTable(db, FlowEntityWrapper.SerializeLogger.class);
            _createTable(db, UserInfo.class);
        }

        /**
         * Every global database below version 8 gets the MusicBean table; if the table already
         * exists, create-if-not-exists leaves it alone.
         */
        private void onUpgradeGlobal(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < DB_GLOBAL_VERSION) {
                _createTable(db, MusicBean.class);
            }
        }
        /**
         * Steps are cumulative: upgrading from 2 adds both tables, while upgrading from 3 adds
         * only UserInfo.
         */
        private void onUpgradeAccount(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 3) {
                _createTable(db, FlowEntityWrapper.SerializeLogger.class);
            }
            if (oldVersion < DB_ACCOUNT_VERSION) {
                _createTable(db, UserInfo.class);
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(dbType == TYPE_GLOBAL){
                onUpgradeGlobal(db,oldVersion,newVersion);
            }else {
                onUpgradeAccount(db,oldVersion,newVersion);
            }
        }

        private void _createTable(SQLiteDatabase db, Class clazz) {
            _createTable(db, clazz, null);
        }

        /**
         * The table name is the explicit argument, else DBTable.tableName, else the simple class
         * name. Each column is written as name, SQL type, optional PRIMARY KEY and optional not
         * null, joined by spaces; a default DBColumn field named title yields "title TEXT  ".
         */
        private void _createTable(SQLiteDatabase db, Class clazz, String tableName) {
            StringBuilder builder = new StringBuilder();
            String idCol = "";
            if (TextUtils.isEmpty(tableName)) {
                DBTable tableAnno = (DBTable) clazz.getAnnotation(DBTable.class);
                if (tableAnno == null) {
                    tableName = clazz.getSimpleName();
                } else {
                    tableName = TextUtils.isEmpty(tableAnno.tableName()) ? clazz.getSimpleName()
                            : tableAnno.tableName();
                }
            }

            // getDeclaredFields covers only this class's own fields, not inherited ones, and
            // DBColumn on methods is not read here.
            fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                DBColumn fieldAnno = field.getAnnotation(DBColumn.class);
                if (fieldAnno != null) {
                    builder.append(join(new String[]{"auto".equals(fieldAnno.name()) ? field.getName() : fieldAnno.name(),
                            fieldAnno.type().getValue(),
                            fieldAnno.primary() ? "PRIMARY KEY" : "",
                            fieldAnno.notNull() ? "not null" : ""}, " "));
                    builder.append(",\n");
                }
            }
            // spare numeric columns filed_1 .. filed_10
            for (int jj = 1; jj <= 10; jj++) {
                builder.append(join(
                        new String[]{FiledPrefix + jj, "NUMERIC", "", ""}, " "));
                builder.append(",\n");
            }
            // The json column closes the list, so the trailing comma left after filed_10 is
            // followed by a column.
            if (userJson(clazz)) {
                builder.append("json text");
            } else {
                builder.append("json text");
            }
            // Primary key detection is a text search on the built column list.
            if (!builder.toString().contains("PRIMARY KEY")) {
                idCol = " _id INTEGER primary key autoincrement, ";
            }
            // A VideoInfo class with no primary key produces "create Table if not exists
            // VideoInfo ( _id INTEGER primary key autoincrement, ..., json text )".
            String s = String.format(
                    "create Table if not exists  %s (\n"
                            + "%s"
                            + "\n)", tableName, idCol + builder);
            loger.info("createTable" + s);
            db.execSQL(s);
        }

        private void appendMoreFiled(SQLiteDatabase db, String tableName) {
            StringBuilder builder = new StringBuilder();
            for (int jjj = 1; jjj <= 10; jjj++) {
                builder.append(" alter table "+ tableName +" add " +FiledPrefix + jjj + " NUMERIC; ");
            }
            db.execSQL(builder.toString());
        }

        /**
         * A class without DBTable counts as using json.
         */
        private boolean userJson(Class clazz) {
            DBTable tableAnno = (DBTable) clazz.getAnnotation(DBTable.class);
            return tableAnno == null || tableAnno.userJson();
        }
    }

    /**
     * A null array gives "" instead of throwing.
     */
    public static String join(String[] str, String to) {
        if (str == null) {
            return "";
        }

        return join(Arrays.asList(str), to);
    }

    /**
     * A separator goes before an item only once the builder already has text, so join(["", "a"], "
     * ") gives "a" while join(["a", ""], " ") gives "a ". A null separator concatenates the items,
     * and null items append as "null".
     */
    public static String join(Iterable<?> str, String to) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : str) {
            if (builder.length() > 0 && to != null) {
                builder.append(to);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
