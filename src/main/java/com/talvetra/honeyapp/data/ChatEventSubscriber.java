/*
 * Receives posted DetachEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.DetachEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class ChatEventSubscriber extends MainThreadEventSubscriber<DetachEvent> {
}
