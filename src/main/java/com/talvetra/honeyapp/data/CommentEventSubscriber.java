/*
 * Receives posted EnterEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.EnterEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class CommentEventSubscriber extends MainThreadEventSubscriber<EnterEvent> {
}
