/*
 * Receives posted LoadProgressEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.LoadProgressEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class WebEventSubscriber extends MainThreadEventSubscriber<LoadProgressEvent> {
}
