package com.talvetra.honeyapp.foundation.imjson.client.protocol;

/**
 * 连接接口
 */
public interface Connection {

    /**
     * 判断是否为开与远程端的连接
     *
     * @return 连接状态
     */
    boolean isOpen();
}
