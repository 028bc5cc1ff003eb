/*
 * Receives posted VideoTypeEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoTypeEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class RoomEventSubscriber extends MainThreadEventSubscriber<VideoTypeEvent> {
}
