/*
 * Receives posted ShowingEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ShowingEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class VoiceEventSubscriber extends MainThreadEventSubscriber<ShowingEvent> {
}
