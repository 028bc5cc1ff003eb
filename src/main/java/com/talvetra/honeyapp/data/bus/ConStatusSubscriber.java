package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.im.event.ConStatusEvent;

public abstract class ConStatusSubscriber extends MainThreadEventSubscriber<ConStatusEvent> {
}
