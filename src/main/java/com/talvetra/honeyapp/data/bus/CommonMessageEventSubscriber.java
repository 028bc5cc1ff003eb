/*
 * Receives posted CommonMessageEvent objects on the main thread; subclasses supply the
 * onEventMainThread handler.
 */
package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.CommonMessageEvent;

public abstract class CommonMessageEventSubscriber extends MainThreadEventSubscriber<CommonMessageEvent> {
}
