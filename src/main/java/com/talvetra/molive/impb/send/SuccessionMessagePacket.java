/*
 * Room message task of the Succession type whose handleResponse does nothing. Sending, retrying
 * and publishing the reply come from RoomMessagePacket.
 */
package com.talvetra.molive.impb.send;

import com.talvetra.im.core.packet.SyncRequest;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.impb.packet.TaskType;

public class SuccessionMessagePacket extends RoomMessagePacket {
    public SuccessionMessagePacket(IMRoomMessage roomMessage) {
        super(TaskType.Succession, roomMessage);
    }

    @Override
    protected void handleResponse(IMRoomMessage request, SyncRequest connection) throws Exception {

    }

}
