package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * 群组事件分发
 */
public class GroupEventPoster extends EventHolder{

    /**
     * Standard event distribution method
     * 基本事件分发
     * @param event for distribution of events
     */
    public static void postEvent(BaseEvent event) {
        // Same default bus as the other posters; the poster class never filters subscribers.
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
