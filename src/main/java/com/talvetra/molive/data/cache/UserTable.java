/*
 * Caches user profiles as rows of the user_profile table through the ContentResolver, at
 * USER_PROFILE_URI, with at most one row per userid. createTableSql defines twenty-two columns
 * besides _id and userid. queryRaw maps each cursor row to a UserInfoEntity, insertRaw writes a
 * new row, and updateRaw overwrites matching rows only after a query shows that one exists. The
 * userid string is the column name handed to the superclass and also the value getPrimaryValue
 * returns. A failing insert is caught and reported to EventReporter, while failures in queries and
 * updates reach the caller.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.data.entity.UserInfoEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserTable extends EntityTable<UserInfoEntity, Serializable> {
    /**
     * Each constant is a schema column name, a cursor lookup key and a ContentValues key, so a
     * rename touches the stored schema as well as all reads and writes.
     */
    public static final String COLUMN_NICK = "nick";
    public static final String COLUMN_SIGN = "sign";
    public static final String COLUMN_PHOTE = "phote";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FORTUNE = "fortune";
    public static final String COLUMN_CHARM = "charm";
    public static final String COLUMN_THUMBS = "thumbs";
    public static final String COLUMN_FOLLOWS = "follows";
    public static final String COLUMN_FANS = "fans";
    public static final String COLUMN_FOLLOWED = "followed";
    public static final String COLUMN_BALANCE = "balance";
    public static final String COLUMN_NEWMSG = "newmsg";
    public static final String COLUMN_ACTIONS_ROOM = "actions_room";
    public static final String COLUMN_ACTIONS_MSG = "actions_msg";
    public static final String COLUMN_ACTIONS_APPLY = "actions_apply";
    public static final String COLUMN_DISPLAY_ID = "displayid";
    public static final String COLUMN_BIRTHDAY_SEC = "birthday_sec";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_PUSH_ENABLE = "push_enable";
    public static final String COLUMN_IS_OPEN_FANS_LIST = "isOpenFansList";
    public static final String COLUMN_IS_OPEN_FOLLOWS_LIST = "isOpenFollowsList";
    /**
     * An empty array used only as the monitor for queryRaw; it is a different object from LOCK4
     * and from the LOCK that MusicTable uses.
     */
    private static final byte[] LOCK5 = new byte[0];
    private static TaggedLogger LOGGER = new TaggedLogger(UserTable.class.getSimpleName());

    /**
     * userid is passed to super as a literal, since no constant in this class names it.
     */
    public UserTable(Context context) {
        super(context, "userid");
        tableUri = USER_PROFILE_URI;
        tableName = "user_profile";
    }

    /**
     * Produces create table user_profile(_id integer primary key AUTOINCREMENT,userid text
     * unique,nick text,...,isOpenFollowsList integer); the unique userid allows at most one row
     * per user.
     */
    @Override
    public String createTableSql() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("create table ");
        sBuffer.append(tableName);
        sBuffer.append("(");
        sBuffer.append("_id integer primary key AUTOINCREMENT,");
        sBuffer.append("userid text unique,");
        sBuffer.append(COLUMN_NICK + " text,");
        sBuffer.append(COLUMN_SIGN + " text,");
        sBuffer.append(COLUMN_PHOTE + " text,");
        sBuffer.append(COLUMN_SEX + " text,");
        sBuffer.append(COLUMN_TYPE + " integer,");
        sBuffer.append(COLUMN_FORTUNE + " integer,");
        sBuffer.append(COLUMN_CHARM + " integer,");
        sBuffer.append(COLUMN_THUMBS + " text,");
        // follows is declared integer, so by SQLite affinity a numeric string such as "12" is
        // stored as the integer 12. queryRaw still reads it with getString, which returns "12".
        sBuffer.append(COLUMN_FOLLOWS + " integer,");
        sBuffer.append(COLUMN_FANS + " text,");
        sBuffer.append(COLUMN_FOLLOWED + " integer,");
        sBuffer.append(COLUMN_BALANCE + " text,");
        // newmsg is likewise declared integer in the schema, yet it is read with getString and
        // passed on as text.
        sBuffer.append(COLUMN_NEWMSG + " integer,");
        sBuffer.append(COLUMN_ACTIONS_ROOM + " text,");
        sBuffer.append(COLUMN_ACTIONS_MSG + " text,");
        sBuffer.append(COLUMN_ACTIONS_APPLY + " text,");
        sBuffer.append(COLUMN_DISPLAY_ID + " text,");
        // The type name long gives NUMERIC affinity under SQLite's rules, and queryRaw reads the
        // value back with getLong.
        sBuffer.append(COLUMN_BIRTHDAY_SEC + " long,");
        sBuffer.append(COLUMN_AGE + " integer,");
        sBuffer.append(COLUMN_PUSH_ENABLE + " integer,");
        sBuffer.append(COLUMN_IS_OPEN_FANS_LIST + " integer,");
        // This is the last column, so it has no trailing comma before the closing parenthesis.
        sBuffer.append(COLUMN_IS_OPEN_FOLLOWS_LIST + " integer");
        sBuffer.append(");");
        return sBuffer.toString();
    }

    /**
     * The whole query and mapping run under LOCK5, while inserts and updates take no lock.
     */
    @Override
    protected ArrayList<UserInfoEntity> queryRaw(String[] projection, String where, String[] whereArgs, String sortOrder) {
        synchronized (LOCK5) {
            LOGGER.debug("query!!!!");
            //查询数据
            ContentResolver cr = context.getContentResolver();
            // Columns are looked up by name, so the projection must include all twenty-three read
            // below, or be null.
            Cursor cursor = cr.query(tableUri,
                    projection, where, whereArgs, sortOrder);

            ArrayList<UserInfoEntity> musicEntities = new ArrayList<>();

            if (cursor != null) {
                int total = cursor.getCount();
                // An empty result returns the empty list before the do-while, which reads a row
                // before it ever moves.
                if (total < 1) {
                    cursor.close();
                    return musicEntities;
                }
                // position repeats a count already known to be positive, so moveToFirst always
                // runs.
                int position = cursor.getCount();
                if (position > 0) {
                    cursor.moveToFirst();
                }
                // Each pass copies one row into a new entity, so two matching users give a
                // two-element list in cursor order.
                do {
                    UserInfoEntity entity = new UserInfoEntity();
                    entity.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    entity.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NICK)));
                    entity.setSign(cursor.getString(cursor.getColumnIndex(COLUMN_SIGN)));
                    entity.setPhoto(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTE)));
                    entity.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
                    entity.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
                    entity.setFortune(cursor.getInt(cursor.getColumnIndex(COLUMN_FORTUNE)));
                    entity.setCharm(cursor.getInt(cursor.getColumnIndex(COLUMN_CHARM)));
                    entity.setThumbs(cursor.getString(cursor.getColumnIndex(COLUMN_THUMBS)));
                    entity.setBalance(cursor.getString(cursor.getColumnIndex(COLUMN_BALANCE)));
                    entity.setFollows(cursor.getString(cursor.getColumnIndex(COLUMN_FOLLOWS)));
                    entity.setFans(cursor.getString(cursor.getColumnIndex(COLUMN_FANS)));
                    entity.setFollowed(cursor.getInt(cursor.getColumnIndex(COLUMN_FOLLOWED)));
                    entity.setNewmsg(cursor.getString(cursor.getColumnIndex(COLUMN_NEWMSG)));
                    entity.setActionsRoom(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIONS_ROOM)));
                    entity.setActionsMsg(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIONS_MSG)));
                    entity.setActionsApply(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIONS_APPLY)));
                    entity.setDisplayid(cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_ID)));
                    entity.setBirthdaySec(cursor.getLong(cursor.getColumnIndex(COLUMN_BIRTHDAY_SEC)));
                    entity.setAge(cursor.getInt(cursor.getColumnIndex(COLUMN_AGE)));
                    entity.setPushEnable(cursor.getInt(cursor.getColumnIndex(COLUMN_PUSH_ENABLE)));
                    entity.setIsOpenFansList(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_OPEN_FANS_LIST)));
                    entity.setIsOpenFollowsList(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_OPEN_FOLLOWS_LIST)));
                    musicEntities.add(entity);
                } while (cursor.moveToNext());
                cursor.close();
                LOGGER.debug("query done!!!!");
            }
            return musicEntities;
        }
    }

    /**
     * Builds a full row from the entity, with every column except _id, which AUTOINCREMENT fills.
     * ContentValues is keyed by name, so the put order here need not follow the schema.
     */
    protected void insertEntity(UserInfoEntity entity) {
        LOGGER.debug("insert!!!! start ");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userid", entity.getUserId());
        values.put(COLUMN_NICK, entity.getNick());
        values.put(COLUMN_SIGN, entity.getSign());
        values.put(COLUMN_PHOTE, entity.getPhoto());
        values.put(COLUMN_SEX, entity.getSex());
        values.put(COLUMN_TYPE, entity.getType());
        values.put(COLUMN_FORTUNE, entity.getFortune());
        values.put(COLUMN_CHARM, entity.getCharm());
        values.put(COLUMN_THUMBS, entity.getThumbs());
        values.put(COLUMN_BALANCE, entity.getBalance());
        values.put(COLUMN_FOLLOWS, entity.getFollows());
        values.put(COLUMN_FANS, entity.getFans());
        values.put(COLUMN_FOLLOWED, entity.getFollowed());
        values.put(COLUMN_NEWMSG, entity.getNewmsg());
        values.put(COLUMN_ACTIONS_APPLY, entity.getActionsApply());
        values.put(COLUMN_ACTIONS_MSG, entity.getActionsMsg());
        values.put(COLUMN_ACTIONS_ROOM, entity.getActionsRoom());
        values.put(COLUMN_DISPLAY_ID, entity.getDisplayid());
        values.put(COLUMN_BIRTHDAY_SEC, entity.getBirthdaySec());
        values.put(COLUMN_AGE, entity.getAge());
        values.put(COLUMN_PUSH_ENABLE, entity.getPushEnable());
        values.put(COLUMN_IS_OPEN_FANS_LIST, entity.getIsOpenFansList());
        values.put(COLUMN_IS_OPEN_FOLLOWS_LIST, entity.getIsOpenFollowsList());
        // Only the insert call is guarded. Any exception it throws goes to EventReporter and is
        // swallowed, so the caller carries on as if the insert ran.
        try {
            resolver.insert(tableUri, values);
            // Logged only when insert returns without throwing.
            LOGGER.debug("insert!!!! done ");
        }catch (Exception e){
            EventReporter.getInstance().reportException(e);
        }
    }

    /**
     * Writes only when the where clause matches at least one row. It then overwrites all matching
     * rows with every field, userid included, and never inserts a user that is missing.
     */
    @Override
    protected void updateRaw(@NonNull UserInfoEntity entity, String where, String[] whereArgs) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(tableUri, null, where, whereArgs, null);
        LOGGER.debug("update!!!! (cursor == null)" + (cursor == null));
        if (cursor != null) {
            LOGGER.debug("update!!!! cursor.getCount() " + cursor.getCount());
            // The count test passes for any count, so moveToFirst alone decides. With no match the
            // else branch closes the cursor and nothing is written.
            if (cursor.getCount() >= 0 && cursor.moveToFirst()) {
                LOGGER.debug("update!!!! cursor move to first ");
                ContentValues values = new ContentValues();
                values.put("userid", entity.getUserId());
                values.put(COLUMN_NICK, entity.getNick());
                values.put(COLUMN_SIGN, entity.getSign());
                values.put(COLUMN_PHOTE, entity.getPhoto());
                values.put(COLUMN_SEX, entity.getSex());
                values.put(COLUMN_TYPE, entity.getType());
                values.put(COLUMN_FORTUNE, entity.getFortune());
                values.put(COLUMN_CHARM, entity.getCharm());
                values.put(COLUMN_THUMBS, entity.getThumbs());
                values.put(COLUMN_BALANCE, entity.getBalance());
                values.put(COLUMN_FOLLOWS, entity.getFollows());
                values.put(COLUMN_FANS, entity.getFans());
                values.put(COLUMN_FOLLOWED, entity.getFollowed());
                values.put(COLUMN_NEWMSG, entity.getNewmsg());
                values.put(COLUMN_ACTIONS_APPLY, entity.getActionsApply());
                values.put(COLUMN_ACTIONS_MSG, entity.getActionsMsg());
                values.put(COLUMN_ACTIONS_ROOM, entity.getActionsRoom());
                values.put(COLUMN_DISPLAY_ID, entity.getDisplayid());
                values.put(COLUMN_BIRTHDAY_SEC, entity.getBirthdaySec());
                values.put(COLUMN_AGE, entity.getAge());
                values.put(COLUMN_PUSH_ENABLE, entity.getPushEnable());
                values.put(COLUMN_IS_OPEN_FANS_LIST, entity.getIsOpenFansList());
                values.put(COLUMN_IS_OPEN_FOLLOWS_LIST, entity.getIsOpenFollowsList());
                // The cursor is closed before the write. USER_PROFILE_URI is the same URI the
                // constructor stores in tableUri.
                cursor.close();
                cr.update(USER_PROFILE_URI, values, where, whereArgs);
                LOGGER.debug("update!!!! done ");
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Returns the userid that identifies a profile row.
     */
    protected String getUserId(@NonNull UserInfoEntity entity) {
        return entity.getUserId();
    }


    /**
     * The userid string serves as the Serializable primary value, matching the column named in the
     * constructor.
     */
    @Override
    protected Serializable getPrimaryValue(@NonNull UserInfoEntity entity) {
        return getUserId(entity);
    }

    /**
     * Delegates to insertEntity, so inserts the superclass requests get the same exception
     * reporting.
     */
    @Override
    protected void insertRaw(UserInfoEntity t) {
        insertEntity(t);
    }
}
