/*
 * Stores one comment as plain fields with paired getters and setters, plus an optional nested
 * AtEntity that holds a single name. No constructor assigns anything, so every string and at start
 * as null and create_time starts at 0 until a setter runs.
 */
package com.talvetra.honeyapp.api.beans;

import java.io.Serializable;

/**
 * One comment of a video.
 */
public class CommonCommentBean implements Serializable {
    private String cid;
    private String hid;
    private String name;
    private String avatar;
    private String content;
    /**
     * Held as an int, so no value above Integer.MAX_VALUE (2147483647) can be stored here.
     */
    private int create_time;
    private String remoteid;
    private AtEntity at;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public AtEntity getAt() {
        return at;
    }

    public void setAt(AtEntity at) {
        this.at = at;
    }

    /**
     * Implements Serializable because it is a field of a Serializable class; without it,
     * serializing a comment whose at is non-null would throw NotSerializableException.
     */
    public static class AtEntity implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
