/*
 * Receives posted VideoListSelectEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoListSelectEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class WalletEventSubscriber extends MainThreadEventSubscriber<VideoListSelectEvent> {
}
