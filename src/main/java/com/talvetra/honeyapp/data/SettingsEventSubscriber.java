/*
 * Receives posted EffectUrlEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.EffectUrlEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class SettingsEventSubscriber extends MainThreadEventSubscriber<EffectUrlEvent> {
}
