/*
 * Receives posted LifecycleEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.LifecycleEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class DownloadEventSubscriber extends MainThreadEventSubscriber<LifecycleEvent> {
}
