/*
 * Turns each incoming packet into group messages, stores the common ones in the message table,
 * forwards hot-update and notice messages as events, and acknowledges the synced msgLv values back
 * to the server. dispatchGroups does all of this in one pass. UnitMessageConverter splits every
 * group into per-kind lists, and the common messages then get ids and rows. New pushable messages
 * raise notifications, and an UploadSyncMsgLv packet goes out on the shared connection before the
 * summary events are posted. The connection is held from construction until close sets it to null.
 */
package com.talvetra.molive.impb.handler;

import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.honeyapp.foundation.event.model.CommonMessageEvent;
import com.talvetra.honeyapp.foundation.event.model.HotUpdateEvent;
import com.talvetra.honeyapp.foundation.event.model.NoticeEvent;
import com.talvetra.honeyapp.foundation.notification.NotificationHelper;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.cmsg.HAHotUpdateMessage;
import com.talvetra.molive.im.packethandler.cmsg.HANoticeMessage;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;
import com.talvetra.molive.impb.bean.HADownProtos;
import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.codec.HaDownParser;
import com.talvetra.molive.impb.codec.UnitMessageConverter;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.molive.impb.packet.UploadSyncMsgLvPacket;
import com.talvetra.framework.utils.TaggedLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 处理Group消息：普通消息存入数据库，热更新与通知消息通过事件分发，并回传已同步的msgLv
 */
public class GroupPacketHandler implements PacketHandler<Packet>, Closeable {

    /**
     * Used here only to send the sync acknowledgement.
     */
    private ImConnection connection = null;
    private TaggedLogger logger = new TaggedLogger(this);

    public GroupPacketHandler(ImConnection connection)
    {
        this.connection = connection;
    }

    /**
     * 处理GroupPacket，始终返回false
     */
    @Override
    public boolean matches(Packet packet) throws Exception {
        dispatchGroups(packet);
        return false;
    }

    private void dispatchGroups(Packet packet)
    {
        DebugLog.log("MolivePBIM==**","revicie commomMsg");
        // If the packet does not decode to a Groups message, the cast throws before anything is
        // stored.
        HADownProtos.Groups groups = (HADownProtos.Groups) HaDownParser.parsePacket(packet);

        ArrayList<HADownProtos.Unit> syncMsgBufferArray = new ArrayList<HADownProtos.Unit>();

        //broad cast
        ArrayList<HACommonMessage> commonMsgBodyArray = new ArrayList<HACommonMessage>();
        ArrayList<HAHotUpdateMessage> hotUpdateMsgBodyArray = new ArrayList<HAHotUpdateMessage>();
        ArrayList<HANoticeMessage> noticeMsgBodyArray = new ArrayList<HANoticeMessage>();

        ArrayList<HATransforBean> trasferBeens = new ArrayList<HATransforBean>();
        // Parallel to commonMsgBodyArray: entry i holds the group whose conversion produced common
        // message i.
        ArrayList<HADownProtos.Group> commonMsgGroups = new ArrayList<HADownProtos.Group>();
        for (HADownProtos.Group group : groups.getGroupsList()) {
            // Every common message appended during this group's conversion is paired with the
            // group, so the id numbering below can tell where one group's messages end.
            int commonBefore = commonMsgBodyArray.size();
            UnitMessageConverter.convertGroup(group, commonMsgBodyArray,hotUpdateMsgBodyArray,noticeMsgBodyArray, syncMsgBufferArray);
            for (int i = commonBefore; i < commonMsgBodyArray.size(); i++) {
                commonMsgGroups.add(group);
            }
        }

        int index =0;
        int count =1;
        int msgIndex = 0;
        ArrayList<HACommonMessage> newMsgBodyArray = new ArrayList<HACommonMessage>();
        //popload to DB
        for (HACommonMessage message : commonMsgBodyArray) {
            HATransforBean t = new HATransforBean();
            HADownProtos.Group group = commonMsgGroups.get(msgIndex);
            // Groups are compared by reference, and the running count restarts at 1 when the
            // owning group changes. For example, group A (msgLv 100, two messages) followed by
            // group B (msgLv 200, one message) gives ids 101, 102 and 201.
            if (msgIndex > 0 && commonMsgGroups.get(msgIndex - 1) != group) {
                count = 1;
            }
            // The id is the group's msgLv plus a running count from 1, e.g. msgLv 100 with three
            // common messages gives 101, 102, 103. Ids and user ids come from the message's own
            // group.
            t.setId(group.getMsgLv()+count);
            t.setUserId(group.getMomoid());
            t.setGsonString(GsonHelper.getInstance().toJson(message));
            // A message sent again (at sync, before its ack reached the server) has its row already.
            if (DBHelperFactory.getMessageTable().findByModelId(t.getId() + "") == null) {
                newMsgBodyArray.add(message);
            }
            trasferBeens.add(t);

            count++;
            msgIndex++;
        }
        // Every converted message, new or already stored, goes to the batch insert; only
        // newMsgBodyArray limits which ones raise notifications.
        DBHelperFactory.getMessageTable().inserts(trasferBeens);
        // A newly stored notice marked for push is also shown as a notification, whose tap opens its goto.
        for (HACommonMessage message : newMsgBodyArray) {
            if (message.getIs_push() != 0) {
                NotificationHelper.getInstance().showHaMessage(message);
                NotificationHelper.getInstance().postNotification();
            }
        }

        // Each hot-update message is posted immediately as its own HotUpdateEvent through
        // SystemEventPoster.
        for (HAHotUpdateMessage message : hotUpdateMsgBodyArray) {
            HATransforBean t = new HATransforBean();
            HADownProtos.Group group = groups.getGroupsList().get(index);
            t.setId(group.getMsgLv()+count);
            t.setUserId(group.getMomoid());
            t.setGsonString(GsonHelper.getInstance().toJson(message));

            HotUpdateEvent e = new HotUpdateEvent(message);
            SystemEventPoster.postEvent(e);
        }


        // Each notice message is likewise posted at once as a NoticeEvent.
        for (HANoticeMessage message : noticeMsgBodyArray) {
            HATransforBean t = new HATransforBean();
            HADownProtos.Group group = groups.getGroupsList().get(index);
            t.setId(group.getMsgLv()+count);
            t.setUserId(group.getMomoid());
            t.setGsonString(GsonHelper.getInstance().toJson(message));

            NoticeEvent e = new NoticeEvent(message);
            SystemEventPoster.postEvent(e);
        }



        // One sync item is built per SyncMsgType, and both are added to the upload even when no
        // group fills them.
        HAUpProtos.UploadSyncMsgLv.SyncItem.Builder normalMsg = HAUpProtos.UploadSyncMsgLv.SyncItem.newBuilder();
        HAUpProtos.UploadSyncMsgLv.SyncItem.Builder noticeMsg = HAUpProtos.UploadSyncMsgLv.SyncItem.newBuilder();

        normalMsg.setSyncMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG);
        noticeMsg.setSyncMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NOTICE_MSG);

        for (HADownProtos.Group group : groups.getGroupsList()) {
            // Any group type other than NORMAL_MSG is reported in the notice item. The msgLv sent
            // is the group's base value, not the per-message ids derived above.
            if (group.getSyncMsgType()== HADownProtos.Group.SyncMsgType.NORMAL_MSG){
                normalMsg.addSyncMsgLvs(group.getMsgLv());
            }else{
                noticeMsg.addSyncMsgLvs(group.getMsgLv());
            }
        }

        HAUpProtos.UploadSyncMsgLv upProto = com.talvetra.molive.impb.bean.HAUpProtos.UploadSyncMsgLv.newBuilder().
                addSyncItems(normalMsg.build()).
                addSyncItems(noticeMsg.build()).build();

        UploadSyncMsgLvPacket ackPacket = new UploadSyncMsgLvPacket(upProto);

        try {
            // A send failure is only printed, and the summary events below are still posted.
            connection.sendPacket(ackPacket);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A single data-less CommonMessageEvent per packet tells EventBus listeners that common
        // messages arrived; by this point they are already in the table.
        if(commonMsgBodyArray.size()>0) {
            CommonMessageEvent e = new CommonMessageEvent();
            de.greenrobot.event.EventBus.getDefault().post(e);
        }

        // A fresh, empty HAHotUpdateMessage is posted on the default EventBus as a signal,
        // separate from the per-message events sent through SystemEventPoster.
        if(hotUpdateMsgBodyArray.size()>0) {
            HAHotUpdateMessage e = new HAHotUpdateMessage();
            de.greenrobot.event.EventBus.getDefault().post(e);
        }

        packet.interrupt();
        syncMsgBufferArray.clear();
        commonMsgBodyArray.clear();
        hotUpdateMsgBodyArray.clear();
        noticeMsgBodyArray.clear();
    }

    @Override
    public void handle(Object key, PacketHandler msg) {

    }

    @Override
    public void close() throws IOException {
        // Drops the connection reference, which is the only resource this handler holds.
        connection = null;
    }
}
