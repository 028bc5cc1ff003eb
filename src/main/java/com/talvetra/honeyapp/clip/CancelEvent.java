/*
 * Empty subclass of BaseEvent that other events, such as FilterEvent, extend as their parent.
 */
package com.talvetra.honeyapp.clip;

public class CancelEvent extends BaseEvent {
}
