/*
 * Turns the body of a received packet into the matching DownProtos message, chosen by the packet's
 * type byte. parsePacket takes the type and extra bytes out of a Packet and passes them to
 * parseContent. parseContent uses one extension registry, built lazily and shared by all calls. An
 * unknown type or a body that fails to parse gives null, so callers must check the result before
 * casting.
 */
package com.talvetra.molive.impb.codec;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.talvetra.molive.impb.bean.DownProtos;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.packet.Packet;

public class DownParser {
    /**
     * Created on the first parseContent call and reused afterwards, so DownProtos extensions are
     * registered only once per process.
     */
    private static ExtensionRegistry registry = null;

    public static GeneratedMessageV3 parsePacket(Packet packet){
        return parseContent(packet.getType(),packet.getExtra());
    }

    public static GeneratedMessageV3 parseContent(byte type, byte[] body){
        GeneratedMessageV3 downProto = null;
        // The registry must hold the DownProtos extensions before parsing; otherwise extension
        // fields in the body are kept only as unknown fields and cannot be read through
        // getExtension.
        if (registry == null){
            registry = ExtensionRegistry.newInstance();
            DownProtos.registerAllExtensions(registry);
        }

        try {
            // 按包类型解析，其他类型返回 null
            switch (type) {
                case ProtocolType.SAUTH:
                    downProto = DownProtos.Sauth.parseFrom(body, registry);
                    break;
                case ProtocolType.MESSAGE_ACK:
                    downProto = DownProtos.RetMsg.parseFrom(body, registry);
                    break;
                case ProtocolType.KICK:
                    downProto = DownProtos.Kick.parseFrom(body, registry);
                    break;
                case ProtocolType.GROUPS:
                    downProto = DownProtos.Groups.parseFrom(body,registry);
                    break;
                case ProtocolType.RE_CONNECT:
                    downProto = DownProtos.ReConn.parseFrom(body, registry);
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return downProto;
    }

}
