/*
 * Receives posted FullScreenEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.FullScreenEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class MessageEventSubscriber extends MainThreadEventSubscriber<FullScreenEvent> {
}
