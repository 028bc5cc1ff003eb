/*
 * Receives posted LifecycleIndexEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.LifecycleIndexEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class NewsEventSubscriber extends MainThreadEventSubscriber<LifecycleIndexEvent> {
}
