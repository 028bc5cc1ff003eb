/*
 * Empty BaseEvent subclass; the class type is the whole payload here.
 */
package com.talvetra.honeyapp.clip;

public class ExitEvent extends BaseEvent {

}
