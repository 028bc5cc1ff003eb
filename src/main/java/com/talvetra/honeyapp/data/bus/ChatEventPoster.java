package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * Event posting for chat
 * 聊天事件交互
 */

public class ChatEventPoster extends EventHolder{

    /**
     * Standard event distribution method
     * 基本事件分发
     * @param event for distribution of events
     */
    public static void postEvent(BaseEvent event) {
        // Uses the shared default bus, so every subscriber of this type receives the event.
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
