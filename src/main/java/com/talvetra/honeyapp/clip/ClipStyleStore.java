/*
 * Abstract subscriber typed to ClipStyleItem events; it adds no members of its own.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class ClipStyleStore extends MainThreadEventSubscriber<ClipStyleItem> {
}
