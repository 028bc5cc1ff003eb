/*
 * Turns each incoming set packet into a RoomSetEntity and posts it as a PayloadEvent from its own
 * looper thread. The constructor starts a thread that publishes looper and handler before setting
 * handlerInited. matchReceive builds the entity from the packet's namespace, to, id, em and
 * Gson-parsed body, then sends it to the handler; DispatchMessageHandler reads it back from the
 * Bundle and posts it via EventPoster. After release quits the looper and clears the field,
 * dispatchParsedMessage returns without sending.
 */
package com.talvetra.molive.im.packethandler.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.event.model.PayloadEvent;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.molive.im.packethandler.set.entity.RoomSetEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class RoomSetHandler implements PacketHandler {
    private static final String TAG = RoomSetHandler.class.getSimpleName();

    private TaggedLogger log = new TaggedLogger(this);

    private Map<String, PacketHandler> nsAdapters = new HashMap<>();
    private AbstractConnection connection = null;

    private Lock lock = new ReentrantLock();
    private Handler handler = null;
    /**
     * Kept so release can quit the loop; null until the thread starts and again after release.
     */
    private Looper looper = null;
    private volatile boolean handlerInited = false;

    public RoomSetHandler(AbstractConnection connection) {
        this.connection = connection;
        Thread subThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // Assigned before the volatile write of handlerInited, so a caller that sees the
                // flag true also sees this looper.
                looper = Looper.myLooper();
                handler = new DispatchMessageHandler(Looper.myLooper());
                handlerInited = true;
                Looper.loop();
            }
        });
        subThread.start();
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws JSONException, Exception {
        RoomSetEntity setItem = processSetPacket(packet);
        if (setItem == null) {
            // processSetPacket returns null only for a null packet, so this is the only false
            // result.
            return false;
        }
        dispatchParsedMessage(setItem);
        return true;
    }

    @Override
    public void registerHandler(String ns, PacketHandler hanlder) {
        nsAdapters.put(ns.toString(), hanlder);
    }

    /**
     * Looper.quit discards pending messages and ends the loop; a second call finds looper null and
     * does nothing.
     */
    public void release() {
        if (looper != null) {
            looper.quit();
            looper = null;
        }
    }

    private RoomSetEntity processSetPacket(IMJPacket packet) {
        if (packet == null) return null;

        RoomSetEntity setItem = new RoomSetEntity();
        setItem.setNameSpace(packet.getNameSpace());
        setItem.setTo(packet.getTo());
        setItem.setId(packet.getId());
        setItem.setEm(packet.getEm());
        // The body is parsed only when the JSON is present and not blank after trimming.
        if (packet.getBodyJson() != null) {
            String bodyJson = packet.getBodyJson().toString();
            if (!TextUtils.isEmpty(bodyJson.trim())) {
                try {
                    Gson gson = new Gson();
                    RoomSetEntity.SetBodyEntity setActionItem = gson.fromJson(bodyJson, RoomSetEntity.SetBodyEntity.class);
                    setItem.setBody(setActionItem);
                } catch (Exception e) {
                    // A parse failure leaves the body unset, and the entity is still dispatched
                    // with its header fields.
                    e.printStackTrace();
                }
            }
        }

        return setItem;
    }

    private void dispatchParsedMessage(RoomSetEntity setItem) throws InterruptedException {

        // Waits in 2000 ms pauses until the looper thread has published handler and looper.
        while (!handlerInited) {
            Thread.sleep(2000);
        }
        // Once release has run, entities are dropped here without being sent.
        if (looper == null) return;
        lock.lock();
        try {
            if (setItem != null) {
                Message msgSet = handler.obtainMessage();
                Bundle data = new Bundle();
                // The key must match the one handleMessage reads back.
                data.putSerializable("key_setentity_item", setItem);
                msgSet.setData(data);
                handler.sendMessage(msgSet);
            }
        } finally {
            lock.unlock();
        }
    }


    private class DispatchMessageHandler extends Handler {
        public DispatchMessageHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(final Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // Runs on the looper thread; an entry missing from the bundle posts no event.
                RoomSetEntity setItem = (RoomSetEntity) bundle.getSerializable("key_setentity_item");
                if (setItem != null) {
                    PayloadEvent<RoomSetEntity> ce = new PayloadEvent<>(setItem);
                    EventPoster.post(ce);
                }
            }
        }
    }
}
