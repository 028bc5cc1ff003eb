/*
 * Receives posted VideoRemoveEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoRemoveEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class OrderEventSubscriber extends MainThreadEventSubscriber<VideoRemoveEvent> {
}
