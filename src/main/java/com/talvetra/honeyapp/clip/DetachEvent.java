/*
 * Adds nothing to BaseEvent; it is told apart only by its class.
 */
package com.talvetra.honeyapp.clip;

public class DetachEvent extends BaseEvent {

}
