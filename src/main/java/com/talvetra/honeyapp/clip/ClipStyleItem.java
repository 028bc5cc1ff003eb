/*
 * Event type that adds no members of its own to BaseEvent.
 */
package com.talvetra.honeyapp.clip;

public class ClipStyleItem extends BaseEvent {
}
