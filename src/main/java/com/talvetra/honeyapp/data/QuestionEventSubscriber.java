/*
 * Receives posted VideoInfoListEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VideoInfoListEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class QuestionEventSubscriber extends MainThreadEventSubscriber<VideoInfoListEvent> {
}
