package com.talvetra.honeyapp.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * The comment window of the video list was shown (true) or hidden (false).
 */
public class CommentWindowVisibilityEvent extends BaseEvent {

    private final boolean visible;

    public CommentWindowVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
