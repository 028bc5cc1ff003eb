package com.talvetra.honeyapp.foundation.imjson.client.protocol;

/**
 * 数据包的协议类型
 */
public enum PacketType {

    /**
     * Renaming or reordering these constants changes what name() and ordinal() return.
     */
    Conn, // 连接请求
    Auth,  // 验证请求
    Disconn, // 关闭连接
    Get, // GET操作请求
    Set, // SET操作请求
    Ping, // PING请求
    Pong, // PING回复
    Ret, // 请求的返回
    Presence, // 好友状态操作请求
    Msg,
    MsgSt,
    Gmsg
}
