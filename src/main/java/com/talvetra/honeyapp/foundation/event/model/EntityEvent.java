/*
 * Event carrying one entity of any type, tagged with the name of its runtime class.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;

public class EntityEvent<T> extends BaseEvent {

    private T entity;

    public EntityEvent(T entity){
        // getClass() gives the runtime class, so a subclass gets its own simple name and a plain
        // instance is tagged "EntityEvent".
        tag = this.getClass().getSimpleName();
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
