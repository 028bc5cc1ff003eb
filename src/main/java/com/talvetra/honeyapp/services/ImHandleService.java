/*
 * A started service that registers three event-bus subscribers while it is alive: connection
 * status, common message and hot update. Each subscriber only logs the event's type or message.
 * Registration happens in onCreate, guarded by isRegister so a start request does not register a
 * second time. onDestroy unregisters all three subscribers and resets the flag.
 */
package com.talvetra.honeyapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.data.bus.CommonMessageEventSubscriber;
import com.talvetra.honeyapp.data.bus.ConnectStatusEventSubscriber;
import com.talvetra.honeyapp.data.bus.HotUpdateEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.CommonMessageEvent;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;
import com.talvetra.honeyapp.foundation.event.model.HotUpdateEvent;

public class ImHandleService extends Service {

    TaggedLogger log = new TaggedLogger("ImHandleService");

    public ConnectStatusEventSubscriber messageReceiveConStatusSubscriber = new ConnectStatusEventSubscriber() {
        @Override
        public void onEventMainThread(ConnectStatusEvent conStatus) {
            log.debug((Object) ("IMRoomReceiveConStatusSubscriber >>>>>>>>>:" + conStatus.getType()));
        }
    };

    public CommonMessageEventSubscriber commonMessageSubscriber = new CommonMessageEventSubscriber() {
        @Override
        public void onEventMainThread(CommonMessageEvent message) {
            log.debug((Object) ("commonMessageSubscriber >>>>>>>>>:" + message.getMessage()));
        }
    };

    public HotUpdateEventSubscriber haHotUpdateMessageSubscriber = new HotUpdateEventSubscriber() {
        @Override
        public void onEventMainThread(HotUpdateEvent message) {

            log.debug((Object) ("haHotUpdateMessageSubscriber >>>>>>>>>:" + message.getMessage()));
        }
    };

    /**
     * Shared guard: onCreate sets it to true, so the block in onStartCommand is skipped on each
     * start while this instance lives.
     */
    private boolean isRegister = false;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isRegister) {
            messageReceiveConStatusSubscriber.register();
            commonMessageSubscriber.register();
            haHotUpdateMessageSubscriber.register();
            isRegister = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!isRegister) {
            messageReceiveConStatusSubscriber.register();
            commonMessageSubscriber.register();
            haHotUpdateMessageSubscriber.register();
            isRegister = true;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering all three subscribers here stops events reaching a destroyed service; the
        // cleared flag lets a new onCreate register them again.
        messageReceiveConStatusSubscriber.unregister();
        commonMessageSubscriber.unregister();
        haHotUpdateMessageSubscriber.unregister();
        isRegister = false;
    }
}
