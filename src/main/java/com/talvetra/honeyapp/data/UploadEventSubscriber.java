/*
 * Receives posted PositionTypeEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.PositionTypeEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class UploadEventSubscriber extends MainThreadEventSubscriber<PositionTypeEvent> {
}
