/*
 * Receives posted HotUpdateEvent objects on the main thread; subclasses supply the
 * onEventMainThread handler.
 */
package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.HotUpdateEvent;

public abstract class HotUpdateEventSubscriber extends MainThreadEventSubscriber<HotUpdateEvent> {
}
