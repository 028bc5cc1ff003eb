/*
 * Maps one row of the Message table: the annotations declare five columns with a long primary key,
 * and the class adds plain accessors and a static table name.
 */
package com.talvetra.molive.im.packethandler.cmsg;

import com.talvetra.honeyapp.db.DBColumn;
import com.talvetra.honeyapp.db.DBTable;

/**
 * A row of the per-account Message table: one IM message as JSON, with its type and read flag (0 unread).
 */
@DBTable(tableColumnCount = 5, tableName = "Message", userJson = false)
public class HATransforBean {

    /**
     * The primary key column; it is 0 until set.
     */
    @DBColumn(primary = true, type = DBColumn.Type.LONG)
    private long id;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String userId;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String gsonString;
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int type;
    /**
     * The read flag stored as an integer column; it starts at 0.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int readed;

    /**
     * Returns the same name as tableName in the annotation, so the two must be changed together.
     */
    public static String getTableName() {
        return "Message";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGsonString() {
        return gsonString;
    }

    public void setGsonString(String gsonString) {
        this.gsonString = gsonString;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
