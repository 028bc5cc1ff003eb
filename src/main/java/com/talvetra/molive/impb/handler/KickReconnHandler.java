/*
 * Reacts to two server control packets. A Kick is copied into a RoomSetEntity in the "kick"
 * namespace and posted as an EntityEvent, the same event type used for room set messages. A ReConn
 * rewrites the connection's host and port and then throws, so the current connection is dropped.
 * Any other packet type is ignored.
 */
package com.talvetra.molive.impb.handler;

import com.talvetra.im.core.PacketHandler;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.event.model.EntityEvent;
import com.talvetra.im.core.ImConnection;
import com.talvetra.molive.im.packethandler.set.entity.RoomSetEntity;
import com.talvetra.molive.impb.bean.HADownProtos;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.codec.HaDownParser;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.framework.utils.TaggedLogger;

import java.io.Closeable;
import java.io.IOException;

/**
 * 处理Kick（踢出）与ReConn（重新连接）消息
 */
public class KickReconnHandler implements PacketHandler<Packet>, Closeable {

    private TaggedLogger logger = new TaggedLogger(this.getClass().getSimpleName());
    private ImConnection connection;

    public KickReconnHandler(ImConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean matches(Packet packet) throws Exception {

        // The packet type decides which proto class the parsed result is cast to.
        if (packet.getType() == ProtocolType.KICK) {// kick
            HADownProtos.Kick kick = (HADownProtos.Kick) HaDownParser.parsePacket(packet);
            RoomSetEntity roomSetEntity = new RoomSetEntity();
            roomSetEntity.setId(kick.getMsgid());
            roomSetEntity.setEm(kick.getEm());
            roomSetEntity.setNameSpace("kick");
            RoomSetEntity.SetBodyEntity bodyEntity = new RoomSetEntity.SetBodyEntity();
            bodyEntity.setPbMsg(true);
            // Percent, ratio and url are copied unchanged from the kick.
            bodyEntity.setPercent(kick.getPercent());
            bodyEntity.setRatio(kick.getRatio());
            bodyEntity.setUrl(kick.getUrl());
            roomSetEntity.setBody(bodyEntity);
            EventPoster.post(new EntityEvent<RoomSetEntity>(roomSetEntity));

        } else if (packet.getType() == ProtocolType.RE_CONNECT) {// ReConn
            HADownProtos.ReConn reConn = (HADownProtos.ReConn) HaDownParser.parsePacket(packet);
            // The new host, port and reconHost flag are stored in the connection's config before
            // the throw, since nothing runs after it.
            connection.getConfig().setHost(reConn.getHost());
            connection.getConfig().setPort(reConn.getPort());
            connection.getConfig().setReconHost(true);

            logger.log("ReConn->Host:" + reConn.getHost() + "    Port:" + reConn.getPort());
            // 抛出异常以中断当前连接，使其按新地址重连
            throw new Exception();
        }
        // Reached only for a Kick or an unrecognised type; the ReConn branch never returns.
        return false;
    }

    @Override
    public void handle(Object pattern, PacketHandler handler) {

    }

    @Override
    public void close() throws IOException {
        connection = null;
    }

}
