/*
 * A plain data holder for one common notice. It carries the sender (id, nick, avatar), the content
 * (title, message, image, an @-name) and a link field beside each of the avatar, message, @-name
 * and image. It also holds a timestamp, a push flag, and the sync type and level. Each field has
 * exactly one getter and one setter that store and return the value unchanged, with no checks.
 * Object fields start as null and numeric fields as 0 until they are set.
 */
package com.talvetra.molive.im.packethandler.cmsg;

import com.talvetra.molive.impb.bean.HAUpProtos;

/**
 * A common notice of the notice IM (a CommonMsg unit of a group); stored as JSON in the Message table.
 */
public class HACommonMessage {

    private String msgId;
    private String momoid;
    private String nick;
    /**
     * Starts false and stays false until setPbMsg(true) is called.
     */
    private boolean pbMsg;
    private String avatar;
    private String avatar_goto;
    private String msg_goto;
    private String title;
    private String message;
    private String at_name;
    private String at_goto;
    /**
     * Defaults to 0; nothing here converts or interprets its unit.
     */
    private long timestamp;
    private String image;
    private String image_goto;
    private String type;
    /**
     * An int rather than a boolean, so the setter keeps any value it is given; it starts at 0.
     */
    private int is_push;
    /**
     * Reuses the sync-item enum of the upload protocol and is null until set, so readers must
     * allow for null.
     */
    private HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType msgType;
    /**
     * Starts at 0; getMsglv returns whatever setMsglv last stored, with no ordering or range check
     * here.
     */
    private long msglv;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMomoid() {
        return momoid;
    }

    public void setMomoid(String momoid) {
        this.momoid = momoid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isPbMsg() {
        return pbMsg;
    }

    public void setPbMsg(boolean pbMsg) {
        this.pbMsg = pbMsg;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_goto() {
        return avatar_goto;
    }

    public void setAvatar_goto(String avatar_goto) {
        this.avatar_goto = avatar_goto;
    }

    public String getMsg_goto() {
        return msg_goto;
    }

    public void setMsg_goto(String msg_goto) {
        this.msg_goto = msg_goto;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAt_name() {
        return at_name;
    }

    public void setAt_name(String at_name) {
        this.at_name = at_name;
    }

    public String getAt_goto() {
        return at_goto;
    }

    public void setAt_goto(String at_goto) {
        this.at_goto = at_goto;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_goto() {
        return image_goto;
    }

    public void setImage_goto(String image_goto) {
        this.image_goto = image_goto;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType msgType) {
        this.msgType = msgType;
    }

    public long getMsglv() {
        return msglv;
    }

    public void setMsglv(long msglv) {
        this.msglv = msglv;
    }
}
