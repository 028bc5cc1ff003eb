/*
 * Receives posted ModelTypeEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ModelTypeEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class EmojiEventSubscriber extends MainThreadEventSubscriber<ModelTypeEvent> {
}
