/*
 * Receives posted LifecyclePageEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.LifecyclePageEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class FeedEventSubscriber extends MainThreadEventSubscriber<LifecyclePageEvent> {
}
