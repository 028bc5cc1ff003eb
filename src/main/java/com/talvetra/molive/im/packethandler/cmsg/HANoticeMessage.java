package com.talvetra.molive.im.packethandler.cmsg;

import com.talvetra.molive.impb.bean.HAUpProtos;

/**
 * A notice of the notice IM (a NoticeMsg unit of a group); msgType 1 = a followed user has a new video.
 */
public class HANoticeMessage {

    private int msgType;
    private HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType syncMsgType;
    private long msgLv;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType getSyncMsgType() {
        return syncMsgType;
    }

    public void setSyncMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType syncMsgType) {
        this.syncMsgType = syncMsgType;
    }

    public long getMsgLv() {
        return msgLv;
    }

    public void setMsgLv(long msgLv) {
        this.msgLv = msgLv;
    }
}
