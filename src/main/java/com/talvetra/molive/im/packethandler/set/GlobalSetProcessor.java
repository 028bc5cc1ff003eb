/*
 * Converts a routed packet into a GlobalSetEntity and posts it on the chat event bus.
 * processIMPacket is the static entry point: it reads the "packet" entry from the bundle, copies
 * namespace, em and body through getIMSetEntity, logs them and posts an EntityEvent through
 * ChatEventPoster. A null bundle or a missing packet only logs and returns.
 */
package com.talvetra.molive.im.packethandler.set;

import android.os.Bundle;
import android.os.Handler;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.data.bus.ChatEventPoster;
import com.talvetra.honeyapp.data.event.EntityEvent;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.im.packethandler.set.entity.GlobalSetEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalSetProcessor {
    private static final String TAG = GlobalSetProcessor.class.getSimpleName();
    private static TaggedLogger mLog = new TaggedLogger("GlobalSetProcessor");
    private Map<String, PacketHandler> nsAdapters = new HashMap<>();
    private AbstractConnection connection = null;

    private Lock lock = new ReentrantLock();
    private Handler handler = null;
    private boolean handlerInited = false;

    public GlobalSetProcessor(AbstractConnection connection) {
    }

    /**
     * Returns null only for a null packet; the body is copied as it is and may itself be null.
     */
    private static GlobalSetEntity getIMSetEntity(IMJPacket packet) {
        if (packet == null) return null;
        GlobalSetEntity setItem = new GlobalSetEntity();
        setItem.setNameSpace(packet.getNameSpace());
        setItem.setEm(packet.getEm());
        setItem.setBody(packet.getBody());
        return setItem;
    }

    public static void processIMPacket(Bundle inBundle) {
        if (inBundle == null){
            mLog.info("inBundle == null return");
            return;
        }
        // Reads the entry stored under the key "packet"; when that key is absent, the null check
        // below ends the call.
        IMJPacket packet = (IMJPacket) inBundle.getSerializable("packet");
        if(packet==null) {
            mLog.info("packet == null return");
            return;
        }
        try {
            final GlobalSetEntity setEntity = getIMSetEntity(packet);
            if(setEntity!=null) {
                mLog.info("getNameSpace:" + setEntity.getNameSpace());

                mLog.info("getBody:" + setEntity.getBody());
                // A null body is logged as a null count, and the event is still posted.
                mLog.info("getCount:" + (setEntity.getBody() == null ? null : setEntity.getBody().getCount()));

                EntityEvent imGlobalSetEvent = new EntityEvent<>(setEntity);
                ChatEventPoster.postEvent(imGlobalSetEvent);
            }
        } catch (Exception e) {
            // Exceptions are reported and not rethrown, so the caller always sees a normal return.
            EventReporter.getInstance().reportException(e);
        }
    }

}
