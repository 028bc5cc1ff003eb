/*
 * The four send categories a task carries in BaseTask.type.
 */
package com.talvetra.molive.im.task;

public enum SendType {
	Succession,
	SuccessionLongtime,
	AsyncExpress,
	FinesseExpress
}
