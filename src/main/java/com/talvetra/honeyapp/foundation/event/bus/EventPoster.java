package com.talvetra.honeyapp.foundation.event.bus;

import com.talvetra.honeyapp.data.bus.BaseEventPoster;
import com.talvetra.honeyapp.clip.BaseEvent;

import de.greenrobot.event.c_2;

public class EventPoster extends BaseEventPoster {

    /**
     * Static entry point, so events can be posted without holding a poster instance.
     */
    public static void post(BaseEvent event) {
        c_2.a().e(event);
    }
}
