/*
 * Holds a task's chain and three optional Runnables for start, success and failure, each null
 * until set. Every setter returns this so calls can be chained, and TaskChain.Step composes
 * several success actions into one.
 */
package com.talvetra.honeyapp.task.chain;

public class TaskSubscriber {

    TaskChain chain;

    Runnable onStartAction = null;
    Runnable onSuccessAction = null;
    Runnable onFailAction = null;

    public TaskSubscriber(TaskChain taskChain) {
        this.chain = taskChain;
    }

    public TaskSubscriber setOnStart(Runnable onStartAction) {
        this.onStartAction = onStartAction;
        return this;
    }

    public TaskSubscriber setOnSuccess(Runnable onSuccessAction) {
        this.onSuccessAction = onSuccessAction;
        return this;
    }

    public TaskSubscriber setOnFail(Runnable onFailAction) {
        this.onFailAction = onFailAction;
        return this;
    }

    public TaskChain getChain() {
        return chain;
    }
}
