/*
 * Wraps a raw IMJPacket as a dispatcher task. It sends only on an authenticated connection;
 * otherwise send returns false. By default the packet goes inside a WaitResultPacket keyed by
 * taskId, and the reply is kept for getResultPacket. With waitResult off, the packet is written
 * with no reply. On failure, an autoResend task is re-enqueued on the session dispatcher up to 20
 * times; after that the listener hears onFailure.
 */
package com.talvetra.molive.im.task;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.molive.im.base.ImSessionSingleton;

/**
 * 将输出加一层封装。
 * 1. 返回输出结果。
 * 2. 支持连续错误通过队列丢入重试。
 */
public class PacketTask extends BaseTask {
    IMJPacket packet = null;
    private Listener listener = null;
    IMJPacket resultPacket = null;
    String taskId;
    boolean waitResult = true; // 是否等待返回结果
    int retryCount = 0;
    boolean autoResend = false; // 失败时是否自动加入队列重试
    TaggedLogger log = new TaggedLogger("SimpePacketTask");

    public interface Listener {
        void onSuccess();

        void onFailure();
    }

    public PacketTask(SendType type, IMJPacket packet) {
        super(type);
        this.packet = packet;
    }

    public void setTaskId(String id) {
        taskId = id;
    }

    public void setWaitResult(boolean wait) {
        waitResult = wait;
    }

    public void setAutoResend(boolean autoResend) {
        this.autoResend = autoResend;
    }


    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFailure() {
        // Same limit as message tasks: retryCount increments only after autoResend and drainQueue
        // pass, so at most 20 re-enqueues.
        if (autoResend && ImSessionSingleton.createDispatchers().drainQueue() && retryCount++ < 20) {
            ImSessionSingleton.createDispatchers().enqueue(this);
            return;
        }
        if (listener != null) {
            listener.onFailure();
        }
    }

    public IMJPacket getResultPacket() {
        return resultPacket;
    }

    @Override
    public boolean send(AbstractConnection connection) {
        try {
            if (!connection.isAuthenticated()) {
                log.warn("connection is logout, message send failed");
                return false;
            }
            if (this.waitResult) {
                // The id is generated once and then reused, so a resent task waits on the same id.
                if (taskId == null) {
                    taskId = IdGenerator.nextId();
                }
                WaitResultPacket p = new WaitResultPacket(taskId);
                p.setPacket(packet);
                resultPacket = p.send(connection);
            } else {
                connection.sendPacket(packet);
            }
            return true;
        } catch (Exception e) {
            log.error(e);
        }
        return false;
    }

    public void setListener(Listener h) {
        this.listener = h;
    }

    @Override
    public String toString() {
        return "SimpePacketTask [packet=" + packet +  "]";
    }


}
