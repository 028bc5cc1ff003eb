package com.talvetra.im.core;

import com.talvetra.im.core.packet.Packet;

/**
 * ImConnection stores handlers by message id or by action. matches() may throw, so callers must
 * handle the checked exception.
 */
public interface PacketHandler<T extends Packet> {

    /**
     * 处理包体
     * 
     * @param e
     * @param handler
     */
    void handle(Object e, PacketHandler handler);

    /**
     * 判断该包是否可以被当前Handler处理
     * 
     * @param packet
     * @return
     * @throws Exception
     */
    boolean matches(T packet) throws Exception;
}
