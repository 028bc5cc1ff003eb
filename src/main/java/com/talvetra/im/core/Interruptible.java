/*
 * Single-method hook that ImConnection.reset calls to cancel a pending operation.
 */
package com.talvetra.im.core;

public interface Interruptible {

    /**
     * 中断当前操作
     */
    void interrupt();
}
