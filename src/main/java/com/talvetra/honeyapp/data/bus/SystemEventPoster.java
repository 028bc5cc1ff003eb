package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * Depends on the state of the system of the distribution of
 * 依赖系统事件分发
 */
public class SystemEventPoster extends EventHolder {


    /**
     * Standard event distribution method
     * 基本事件分发
     * @param event for distribution of events
     */
    public static void postEvent(BaseEvent event) {
        // Goes to the shared default bus; main-thread subscribers receive the event on the main
        // thread.
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
