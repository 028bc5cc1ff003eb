/*
 * Generic model wrapper built like EntityEvent: the constructor tags the event with its runtime
 * simple class name.
 */
package com.talvetra.honeyapp.clip;

public class ModelEvent<T> extends BaseEvent {

    private T model;

    public ModelEvent(T entity) {
        this.tag=this.getClass().getSimpleName();
        this.model = entity;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T entity) {
        this.model = entity;
    }
}
