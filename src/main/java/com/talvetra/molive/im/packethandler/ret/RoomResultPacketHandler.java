/*
 * Filters incoming result packets by their "ec" code and republishes the matching ones as events
 * from a dedicated looper thread. The constructor starts a thread that prepares a Looper, builds
 * DispatchMessageHandler on it and only then sets handlerInited. matchReceive parses the packet;
 * if ec is one of four listed codes, it wraps ec and em in a ResultEntity, places it in a Bundle
 * and sends it to that handler. handleMessage then runs on the looper thread and posts a
 * ModelEvent carrying the entity through EventPoster.
 */
package com.talvetra.molive.im.packethandler.ret;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.clip.ModelEvent;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class RoomResultPacketHandler implements PacketHandler {
    private static final String TAG = RoomResultPacketHandler.class.getSimpleName();
    /**
     * Filled by registerHandler, keyed by namespace; registering the same namespace again replaces
     * the earlier handler.
     */
    private Map<String, PacketHandler> nsAdapters = new HashMap<>();
    private AbstractConnection connection = null;

    private Lock lock = new ReentrantLock();
    /**
     * Written on the looper thread and read on the caller's thread; handlerInited is set after
     * handler, so once the flag reads true, handler is non-null.
     */
    private volatile Handler handler = null;
    private volatile boolean handlerInited = false;

    private TaggedLogger log = new TaggedLogger(TAG);
    public RoomResultPacketHandler(AbstractConnection connection) {
        this.connection = connection;
        Thread subThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new DispatchMessageHandler(Looper.myLooper());
                handlerInited = true;
                // Looper.loop blocks for the life of the thread, which keeps the thread alive to
                // process messages after the constructor returns.
                Looper.loop();
            }
        });
        subThread.start();
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws JSONException, Exception {
        ResultEntity resultItem = processResultPacket(packet);
        if (resultItem != null) {
            dispatchParsedMessage(resultItem);
        }
        // Returns true for every packet it finishes, whether or not it matched one of the codes.
        return true;
    }

    @Override
    public void registerHandler(String ns, PacketHandler hanlder) {
        // A null ns throws NullPointerException here.
        nsAdapters.put(ns.toString(), hanlder);
    }

    private ResultEntity processResultPacket(IMJPacket packet) {
        if (packet == null) return null;
        ResultEntity resultItem = null;
        int ec = packet.readInt(ResultToken.EC);
        // Any other code leaves resultItem null, so matchReceive dispatches nothing for that
        // packet.
        if (ec == ResultEntity.EC_TOOMUCH || ec == ResultEntity.EC_MUTE || ec == ResultEntity.EC_KICKOUT || ec == ResultEntity.EC_SENSWORD) {
            try {
                resultItem = new ResultEntity();
                resultItem.setEc(ec);
                resultItem.setEm(packet.readString(ResultToken.EM, ""));
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while building discards the partly filled entity, so nothing is
                // dispatched.
                resultItem = null;
            }
        }

        return resultItem;
    }

    private void dispatchParsedMessage(ResultEntity backEntityItem) throws InterruptedException {

        // Waits in 2000 ms pauses until the looper thread has published handler before handler is
        // dereferenced below.
        while (!handlerInited) {
            Thread.sleep(2000);
        }
        // Holds the lock across obtainMessage and sendMessage so concurrent callers each send a
        // complete message.
        lock.lock();
        try {
            if (backEntityItem != null) {
                Message msgGift = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putSerializable(ResultEntity.KEY_RESULTENTITY_ITEM, backEntityItem);
                msgGift.setData(data);
                handler.sendMessage(msgGift);
            }
        } finally {
            lock.unlock();
        }
    }

    private class ResultToken {
        private final static String EC = "ec";
        private final static String EM = "em";
    }

    /**
     * Carries one matched code and its message text across the thread boundary;
     * KEY_RESULTENTITY_ITEM is the Bundle key shared by the sender and handleMessage.
     */
    public class ResultEntity implements Serializable {
        public static final String KEY_RESULTENTITY_ITEM = "KEY_RESULTENTITY_ITEM";

        private int ec;
        private String em;

        private static final int EC_TOOMUCH = 20710;
        private static final int EC_MUTE = 20701;
        private static final int EC_KICKOUT = 20702;
        private static final int EC_SENSWORD = 20513;

        public ResultEntity() {

        }

        public int getEc() {
            return ec;
        }

        public void setEc(int ec)
        {
            this.ec=ec;
        }

        public String getEm() {
            return em;
        }

        public void setEm(String em) {
            this.em = em;
        }
    }

    private class DispatchMessageHandler extends Handler {
        public DispatchMessageHandler(Looper l) {
            super(l);
        }
        //是一个线程执行
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper thread and reads back the entity stored under the same key by
            // dispatchParsedMessage.
            ResultEntity backEntityItem = (ResultEntity) msg.getData().getSerializable(ResultEntity.KEY_RESULTENTITY_ITEM);
            if (backEntityItem != null) {
                ModelEvent<ResultEntity> event = new ModelEvent<>(backEntityItem);
                EventPoster.post(event);
            }

        }
    }
}
