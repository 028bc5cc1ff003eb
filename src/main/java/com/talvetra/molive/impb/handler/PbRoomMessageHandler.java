/*
 * Decodes room packets into room messages and set entities, buffers them, and hands them to the
 * event bus in batches from a dedicated looper thread. The network thread calls matches, which
 * parses the groups and appends to two shared lists under bufferLock. FlushHandler on the looper
 * thread later drains both lists and calls publishToBus. Sync-item extensions skip the buffer and
 * go straight to EventBus. close stops the looper and drops any pending timer messages.
 */
package com.talvetra.molive.impb.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.ImConnection;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.event.model.EntityEvent;
import com.talvetra.honeyapp.foundation.event.model.ListEvent;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.im.packethandler.set.entity.RoomSetEntity;
import com.talvetra.molive.impb.bean.DownProtos;
import com.talvetra.molive.impb.codec.DownParser;
import com.talvetra.molive.impb.codec.PbToMsgUtils;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.framework.utils.TaggedLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 解析房间消息包，将其中的消息缓存后在独立线程中批量通过事件分发
 */
public class PbRoomMessageHandler implements PacketHandler<Packet>, Closeable {

    private ImConnection connection = null;

    private TaggedLogger logger = new TaggedLogger(this);

    private Lock bufferLock = new ReentrantLock();
    /**
     * Both pending lists are shared by the network thread and the looper thread, and are only
     * touched while bufferLock is held.
     */
    List<IMRoomMessage> pendingMessages = new ArrayList<IMRoomMessage>(5);
    List<RoomSetEntity> pendingSetEntities = new ArrayList<RoomSetEntity>(5);

    private volatile Handler handler = null;
    private volatile Looper looper = null;

    /**
     * Written last on the looper thread. As a volatile write, it makes handler and looper visible
     * to any thread that then reads true.
     */
    private volatile boolean ready = false;

    /**
     * MSG_WAIT asks FlushHandler whether to wait longer; MSG_FLUSH drains the buffers
     * unconditionally.
     */
    private static final int MSG_WAIT = 123;
    private static final int MSG_FLUSH = 234;

    public PbRoomMessageHandler(ImConnection connection) {
        this.connection = connection;

        Thread looperThread = new Thread(new Runnable() {
            public void run() {
                // Looper.prepare must run before FlushHandler is built on this thread's looper.
                // Looper.loop then blocks until close calls quit.
                Looper.prepare();
                PbRoomMessageHandler.this.handler = new FlushHandler(Looper.myLooper());
                PbRoomMessageHandler.this.looper = Looper.myLooper();
                ready = true;
                Looper.loop();
            }
        });

        looperThread.start();
    }

    @Override
    public boolean matches(Packet packet) throws Exception {
        handlePackets(packet);
        return false;
    }

    private void handlePackets(Packet packet) throws Exception {
        DownProtos.Groups groups = (DownProtos.Groups) DownParser.parsePacket(packet);

        ArrayList<RoomSetEntity> setMsgs = new ArrayList<RoomSetEntity>();
        ArrayList<IMRoomMessage> roomMsgs = new ArrayList<IMRoomMessage>();
        ArrayList<DownProtos.Unit> syncItems = new ArrayList<DownProtos.Unit>();
        for (DownProtos.Group group : groups.getGroupsList()) {
            PbToMsgUtils.convertGroup(group, roomMsgs, setMsgs, syncItems);
        }

        // Room and set messages are buffered, while the sync-item extensions below are posted at
        // once without waiting for a flush.
        enqueue(roomMsgs, setMsgs);

        for (DownProtos.Unit unit : syncItems) {
            Object ob = PbToMsgUtils.extractExtension(unit);
            // Units with no extension are skipped.
            if (ob != null) {
                de.greenrobot.event.EventBus.getDefault().post(ob);
            }
        }

        packet.release();
        setMsgs.clear();
        roomMsgs.clear();
        syncItems.clear();
    }

    private void enqueue(List<IMRoomMessage> roomMessages, List<RoomSetEntity> setEntities) throws InterruptedException {
        // Waits in 2 s pauses until the looper thread has published looper and handler.
        while (!ready) {
            Thread.sleep(2000);
        }

        // After close the looper is null, so the batch is dropped without error.
        if (looper != null) {
            bufferLock.lock();

            try {
                // Only the first batch into empty buffers schedules a MSG_WAIT, 100 ms later, so
                // one timer covers every batch that arrives in the meantime.
                if (pendingMessages.isEmpty() && pendingSetEntities.isEmpty()) {
                    // 开始flush
                    handler.sendEmptyMessageDelayed(MSG_WAIT, 100);
                }

                pendingSetEntities.addAll(setEntities);
                pendingMessages.addAll(roomMessages);
                // At 10 or more combined items a flush is requested at once, for example 7 room
                // messages plus 3 set entities.
                if (pendingMessages.size() + pendingSetEntities.size() >= 10) {

                    handler.sendEmptyMessage(MSG_FLUSH);
                }
            } finally {
                bufferLock.unlock();
            }
        }
    }

    @Override
    public void handle(Object key, PacketHandler msg) {

    }

    private class FlushHandler extends Handler {

        public FlushHandler(Looper looper) {
            super(looper);
        }

        /**
         * @return true if need more waitting
         */
        private boolean rescheduleFlush() {
            bufferLock.lock();

            try {
                // Decides at MSG_WAIT time. With 3 messages and 2 entities the flush happens now;
                // with 6 messages and 2 entities it comes after 1 s; with 11 messages, or with 10
                // entities, it comes after 2 s.
                if (pendingMessages.size() < 5 && pendingSetEntities.size() < 5) {
                    return false;
                }
                else if (pendingMessages.size() > 10 || pendingSetEntities.size() >= 10) {
                    sendEmptyMessageDelayed(MSG_FLUSH, 2000);
                    return true;
                }

                sendEmptyMessageDelayed(MSG_FLUSH, 1000);
                return true;

            } finally {
                bufferLock.unlock();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_WAIT && msg.what != MSG_FLUSH) {
                return;
            }

            // A MSG_WAIT for which rescheduleFlush returns false falls through and flushes
            // immediately.
            if (msg.what == MSG_WAIT) {
                boolean waittingMore = rescheduleFlush();
                if (waittingMore) {
                    return;
                }
            }

            ArrayList<IMRoomMessage> localMessageList;
            ArrayList<RoomSetEntity> localSetMessageList;

            // The lists are copied and cleared under the lock, then published after unlocking, so
            // slow subscribers do not block enqueue.
            bufferLock.lock();
            try {
                localMessageList = new ArrayList<IMRoomMessage>(pendingMessages.size());
                localMessageList.addAll(pendingMessages);
                pendingMessages.clear();

                localSetMessageList = new ArrayList<RoomSetEntity>(pendingSetEntities.size());
                localSetMessageList.addAll(pendingSetEntities);
                pendingSetEntities.clear();
            } finally {
                bufferLock.unlock();
            }

            publishToBus(localMessageList, localSetMessageList);
        }
    }

    @Override
    public void close() throws IOException {
        // Quitting ends the looper thread, and removeCallbacksAndMessages(null) discards any
        // pending wait or flush message.
        if (looper != null) {
            looper.quit();
            looper = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        connection = null;
    }

    public static boolean publishToBus(ArrayList<IMRoomMessage> roomMessageEvent, ArrayList<RoomSetEntity> setMessageEvent) {
        // A non-null room list is posted as one ListEvent even when it is empty, and each set
        // entity gets its own EntityEvent. The result is always true.
        if (roomMessageEvent != null) {
            ListEvent<IMRoomMessage> listEvent = new ListEvent<IMRoomMessage>(roomMessageEvent);
            EventPoster.post(listEvent);
        }

        if (setMessageEvent != null && setMessageEvent.size() > 0) {
            for (RoomSetEntity e : setMessageEvent) {
                EntityEvent<RoomSetEntity> entityEvent = new EntityEvent<RoomSetEntity>(e);
                EventPoster.post(entityEvent);
            }
        }

        return true;
    }
}
