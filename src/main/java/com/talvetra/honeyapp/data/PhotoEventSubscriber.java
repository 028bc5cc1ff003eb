/*
 * Receives posted VideoOpenEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoOpenEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class PhotoEventSubscriber extends MainThreadEventSubscriber<VideoOpenEvent> {
}
