/*
 * Event carrying a list of items of any type, tagged with the simple name of its runtime class, as
 * EntityEvent does for a single entity.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;

import java.util.List;

public class ListEvent<T> extends BaseEvent{

    private String tag2;

    private List<T> items;

    public ListEvent(List<T> msg) {
        tag = this.getClass().getSimpleName();
        // The list reference is stored as given, so later changes the sender makes to it are
        // visible to receivers.
        this.items = msg;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
