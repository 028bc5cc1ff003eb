/*
 * Receives posted MusicClip objects on the posting thread through onEvent.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.MusicClip;
import com.talvetra.honeyapp.event.base.EventSubscriber;

public abstract class ShareEventSubscriber extends EventSubscriber<MusicClip> {
}
