/*
 * Generic wrapper for any entity; the constructor sets the tag to the runtime simple class name,
 * so a subclass instance gets the subclass's name.
 */
package com.talvetra.honeyapp.clip;

public class EntityEvent<T> extends BaseEvent {

    private T entity;

    public EntityEvent(T entity) {
        this.tag=this.getClass().getSimpleName();
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
