/*
 * A plain holder for one hot-update notice: the sender's id and nick, a flag, the patch payload
 * and the sync type and level, each with a getter and setter that store and return values
 * unchanged.
 */
package com.talvetra.molive.im.packethandler.cmsg;

import com.talvetra.molive.impb.bean.HAUpProtos;

/**
 * A hot-update notice of the notice IM (an Android_Hot_Update unit of a group).
 */
public class HAHotUpdateMessage {

    private String msgId;
    private String momoid;
    private String nick;
    private boolean pbMsg;
    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    private String patch_data;
    /**
     * Null until set, while msgLv starts at 0; note that the accessors here are named getMsgLv and
     * setMsgLv, where HACommonMessage uses getMsglv.
     */
    private HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType msgType;
    private long msgLv;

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

    public String getPatch_data() {
        return patch_data;
    }

    public void setPatch_data(String patch_data) {
        this.patch_data = patch_data;
    }

    public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType msgType) {
        this.msgType = msgType;
    }

    public long getMsgLv() {
        return msgLv;
    }

    public void setMsgLv(long msgLv) {
        this.msgLv = msgLv;
    }
}
