/*
 * Receives posted FoundationTypedEvent objects on the main thread; subclasses supply the
 * onEventMainThread handler.
 */
package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.FoundationTypedEvent;

public abstract class FoundationTypedEventSubscriber extends MainThreadEventSubscriber<FoundationTypedEvent> {
}
