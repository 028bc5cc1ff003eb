package com.talvetra.honeyapp.foundation.event.model;

/**
 * An event carrying one object; subscribers of EntityEvent receive it too.
 */
public class PayloadEvent<T> extends EntityEvent<T> {

    public PayloadEvent(T payload) {
        super(payload);
    }
}
