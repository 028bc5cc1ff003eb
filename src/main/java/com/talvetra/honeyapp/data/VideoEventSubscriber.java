/*
 * Receives posted DeleteEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.DeleteEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class VideoEventSubscriber extends MainThreadEventSubscriber<DeleteEvent> {
}
