/*
 * Root of these event classes: adds a public tag string to EventHolder.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.data.bus.EventHolder;

public class BaseEvent extends EventHolder {

    public String tag;
}
