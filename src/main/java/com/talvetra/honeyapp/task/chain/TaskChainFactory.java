/*
 * Creates plain TaskChain instances, or ErrorTaskChain ones that keep failed tasks pending.
 */
package com.talvetra.honeyapp.task.chain;

public class TaskChainFactory {

    public static TaskChain createChain() {
        return new TaskChain();
    }

    public static TaskChain createErrorChain() {
        return new ErrorTaskChain();
    }
}
