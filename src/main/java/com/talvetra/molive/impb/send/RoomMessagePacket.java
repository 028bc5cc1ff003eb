/*
 * Base task for sending a room message and waiting for the server's RetMsg acknowledgement.
 * isReady builds the packet, lets the subclass see the request, then sends it and parses the
 * reply. reject either reposts the task to the PacketDispatcher or, once retries stop, publishes
 * the last RetMsg on the EventBus. execute sets the message status to 2. noResend, retryCount and
 * retMsg carry state between these calls.
 */
package com.talvetra.molive.impb.send;

import android.os.Bundle;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.packet.SyncRequest;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.impb.bean.DownProtos;
import com.talvetra.molive.impb.codec.DownParser;
import com.talvetra.molive.impb.codec.MessagePacketFactory;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.molive.impb.packet.PacketDispatcher;
import com.talvetra.molive.impb.packet.Task;
import com.talvetra.molive.impb.packet.TaskType;

import de.greenrobot.event.EventBus;

public abstract class RoomMessagePacket extends Task {
    protected TaggedLogger logger = new TaggedLogger(this);
    protected IMRoomMessage message = null;
    protected int retryCount;
    DownProtos.RetMsg retMsg;
    /**
     * Once true, reject publishes instead of reposting. It is set by a nonzero error code, by
     * giveUp or by setNoResend.
     */
    boolean noResend = false;

    /**
     * Set only on the first attempt, so it keeps the time of the first send across retries.
     */
    private long firstSendTime = 0;

    public RoomMessagePacket(TaskType taskType, IMRoomMessage message) {
        super(taskType);
        this.message = message;
    }

    public void setNoResend(boolean noResend) {
        this.noResend = noResend;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public boolean isReady(ImConnection conn) {
        DownProtos.RetMsg ret = null;
        try {
            SyncRequest<Packet> request = new SyncRequest<Packet>(conn, buildPacket(conn));
            if (request == null) {
                noResend = true;
                return false;
            }
            // The subclass sees the request before it is sent. An exception thrown here is caught
            // below and counts as a failed, retryable attempt.
            handleResponse(this.message, request);
            if (!request.hasData()) {
                logger.warn("packet not found 'body' field. --> " + request.toString());
            }

            if (firstSendTime == 0) {
                firstSendTime = System.currentTimeMillis();
            }
            // Blocks until the reply arrives. If the parser returns a message of another type the
            // cast throws, and the catch turns that into false.
            final Packet packet = request.sendAndWait();
            ret = (DownProtos.RetMsg) DownParser.parsePacket(packet);
            this.retMsg = ret;
            // A null reply means an unhandled type or an unparsable body. noResend is left
            // unchanged, so reject may still repost.
            if (this.retMsg == null) {
                return false;
            }

            // A nonzero error code is final. Resending stops and reject publishes the reply.
            if (ret.getEc() != 0) {
                noResend = true;
                return false;
            }

            return true;
        } catch (Exception ex) {
            logger.error(ex);
        }
        return false;
    }

    private Packet buildPacket(ImConnection conn) {
        return MessagePacketFactory.buildMessagePacket(conn, message);
    }

    @Override
    public void execute() {
        // 更新消息状态
        message.setStatus(2);
    }

    /**
     * Stops retries and calls reject at once, so a RetMsg already received is still published.
     */
    public void giveUp() {
        noResend = true;
        reject();
    }

    @Override
    public void reject() {
        // The comparison uses retryCount before incrementing it, so counts 0 to 19 repost, giving
        // at most 20 reposts. The next rejection publishes instead. Reposting also requires a
        // started dispatcher.
        if (!noResend && PacketDispatcher.getInstance().isStarted() && retryCount++ < 20) {
            PacketDispatcher.getInstance().post(this);
        } else {

            // Nothing is published if no reply was ever parsed, for example when every send threw.
            if (retMsg != null) {
                EventBus.getDefault().post(retMsg);
            }
        }
    }

    /**
     * Sets status 1 and fills a Bundle describing the sending message. A group id is added only
     * when the chat session type is 2.
     */
    protected void notifySending() {
        message.setStatus(1);
        Bundle data = new Bundle();
        data.putString("stype", "msgsending");
        data.putInt("chattype", message.getChatSessionType());
        data.putString("remoteuserid", message.getRemoteUserId());
        data.putString("msgid", message.getMsgId());
        if (message.getChatSessionType() == 2) {
            data.putString("groupid", message.getCommunityId());
        }
    }

    public IMRoomMessage getMessage() {
        return message;
    }

    /**
     * Called before each send with the room message and the request built for it.
     */
    abstract protected void handleResponse(IMRoomMessage request, SyncRequest connection)
            throws Exception;
}
