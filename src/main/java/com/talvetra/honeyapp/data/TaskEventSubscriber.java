/*
 * Receives posted TimelineEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.TimelineEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class TaskEventSubscriber extends MainThreadEventSubscriber<TimelineEvent> {
}
