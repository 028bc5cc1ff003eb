/*
 * Receives posted VideoIdEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class NotifyEventSubscriber extends MainThreadEventSubscriber<VideoIdEvent> {
}
