package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * Distribution based on user action
 * 用户事件分发
 */
public class UserEventPoster extends EventHolder{

    /**
     * Standard event distribution method
     * 基本事件分发
     * @param event for distribution of events
     */
    public static void postEvent(BaseEvent event) {
        // Goes to the shared default bus; onEvent subscribers run on the caller's thread.
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
