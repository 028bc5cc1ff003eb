/*
 * Posts an event on the default greenrobot EventBus, so subscribers registered there for its type
 * receive it; this static helper is added to EventHolder.
 */
package com.talvetra.honeyapp.foundation.event.bus;

import com.talvetra.honeyapp.data.bus.EventHolder;
import com.talvetra.honeyapp.clip.BaseEvent;

import de.greenrobot.event.EventBus;

public class EventPoster extends EventHolder {

    public static void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
