/*
 * Each constant selects exactly one of the four PacketDispatcher workers in its dispatch switch.
 */
package com.talvetra.molive.impb.packet;

public enum TaskType {
    /**
     * 在独立线程中<b>顺序</b>执行，允许<b>暂停</b>
     */
    Succession,
    /**
     * 在另一个独立线程中<b>顺序</b>执行，适合耗时任务
     */
    SuccessionLongtime,
    /**
     * 在线程池中<b>异步</b>执行
     */
    AsyncExpress,
    /**
     * 连接可用时在线程池中执行，否则直接拒绝，不受暂停影响
     */
    FinesseExpress
}
