/*
 * Sends an IMRoomMessage as a "cmsg" packet and tracks its status: 1 while sending, 2 on success,
 * 3 on final failure. send lazily creates the result handler, builds the packet, lets the subclass
 * fill its fields, then sends it. Only replies carrying a nonzero "ec" are passed to the handler.
 * onFailure re-enqueues the task on the default dispatcher until it is cancelled or the retry
 * limit is reached.
 */
package com.talvetra.molive.im.task;

import android.os.Bundle;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;
import com.talvetra.molive.im.base.ImDefaultSingleton;
import com.talvetra.molive.im.base.MessagePacket;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.im.packethandler.ret.RoomResultPacketHandler;

import org.json.JSONException;

public abstract class MessageTask extends BaseTask {

    protected IMRoomMessage message = null;
    /**
     * Recorded on the first attempt only and kept across retries, because the same task object is
     * re-enqueued.
     */
    private long firstSendTime = 0;
    protected int retryCount;

    boolean cancelled = false;
    protected TaggedLogger log = new TaggedLogger(this);

    protected RoomResultPacketHandler resultHandler = null;

    public MessageTask(SendType stype, IMRoomMessage message) {
        super(stype);
        this.message = message;
    }

    public void setCancelled(boolean notResend) {
        this.cancelled = notResend;
    }

    public int getRetryCount() {
        return retryCount;
    }


    @Override
    public boolean send(AbstractConnection connection) {
        try {
            if (this.resultHandler == null) {
                this.resultHandler = new RoomResultPacketHandler(connection);
            }
            MessagePacket msgPacket = buildPacket(connection);
            // A null packet means the session type is not 2; marking the task cancelled makes
            // onFailure skip requeueing and go straight to failed.
            if (msgPacket == null) {
                // 没有目标
                cancelled = true;
                return false;
            }
            // 填充包
            fillPacket(this.message, msgPacket);
            if (!msgPacket.hasBody()) {
                log.warn("packet not found 'body' field. --> " + msgPacket.getText());
            }
            if (firstSendTime == 0) {
                firstSendTime = System.currentTimeMillis();
            }
            IMJPacket packet = msgPacket.send(connection);
            // 仅处理带错误码的返回
            if (packet != null && this.resultHandler != null && packet.optInt("ec", 0) != 0) {
                this.resultHandler.matchReceive(packet);
            }
            return true;
        } catch (Exception e) {
            log.error(e);
        }
        return false;
    }

    private MessagePacket buildPacket(AbstractConnection connection) throws JSONException {
        MessagePacket msgPacket = new MessagePacket(this.message.getMsgId());
        // Content type maps to subtype: 3 gives 4, 2 gives 2, 4 gives 1 plus style 2, and any
        // other type gives 1.
        if (this.message.getChatSessionType() == 2) {
            msgPacket.setPacketType("cmsg");
            log.info("getPacket, setTo:" + message.getCommunityId() + ", setFrom" + message.getSelfId());
            msgPacket.setTo(this.message.getCommunityId());
            msgPacket.setFrom(this.message.getSelfId());
            if (this.message.getContentType() == 3) {
                msgPacket.setSubType(4);
            } else if (this.message.getContentType() == 2) {
                msgPacket.setSubType(2);
            } else if (this.message.getContentType() == 4) {
                msgPacket.putInt("style", 2);
                msgPacket.setSubType(1);
            } else {
                msgPacket.setSubType(1);
            }
        } else {
            msgPacket = null;
        }
        return msgPacket;
    }

    @Override
    public void onSuccess() {
        // Status 2 marks the message as sent.
        this.message.setStatus(2);
        Bundle data = new Bundle();
        data.putString("stype", "msgsuccess");
        data.putInt("chattype", this.message.getChatSessionType());
        data.putString("remoteuserid", this.message.getRemoteUserId());
        data.putString("msgid", this.message.getMsgId());
        if (this.message.getChatSessionType() == 2) {
            data.putString("groupid", this.message.getCommunityId());
        }
    }


    /**
     * The flag is set before onFailure, so cancelling never requeues and goes straight to status
     * 3.
     */
    public void cancel() {
        this.cancelled = true;
        onFailure();
    }

    @Override
    public void onFailure() {
        // The checks short-circuit, so retryCount only increments when the task is not cancelled
        // and drainQueue returns true. Counts 0 to 19 pass, allowing 20 re-enqueues; on the next
        // failure the count is 20, the check fails and the message is marked 3.
        if (!cancelled && ImDefaultSingleton.createDispatchers().drainQueue() && retryCount++ < 20) {
            ImDefaultSingleton.createDispatchers().enqueue(this);
            return;
        }
        this.message.setStatus(3);
        Bundle data = new Bundle();
        data.putString("stype", "msgfailed");
        data.putInt("chattype", this.message.getChatSessionType());
        data.putString("remoteuserid", this.message.getRemoteUserId());
        data.putString("msgid", this.message.getMsgId());
        if (this.message.getChatSessionType() == 2) {
            data.putString("groupid", this.message.getCommunityId());
        }

    }

    protected void markSending() {
        // Status 1 marks the message as in flight.
        this.message.setStatus(1);
        Bundle data = new Bundle();
        data.putString("stype", "msgsending");
        data.putInt("chattype", this.message.getChatSessionType());
        data.putString("remoteuserid", this.message.getRemoteUserId());
        data.putString("msgid", this.message.getMsgId());
        if (this.message.getChatSessionType() == 2) {
            data.putString("groupid", this.message.getCommunityId());
        }
    }

    public IMRoomMessage getMessage() {
        return message;
    }

    protected abstract void fillPacket(IMRoomMessage message, WaitResultPacket msgPacket) throws Exception;
}
