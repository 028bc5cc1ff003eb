/*
 * Sends a "hit" RoomSetPacket, with hit_num and thumbs taken from the entity body, as a Succession
 * task. Both callbacks do nothing, so this class itself never retries or reports a failed send.
 */
package com.talvetra.molive.im.task;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.molive.im.base.RoomSetPacket;
import com.talvetra.molive.im.packethandler.set.entity.RoomSetEntity;

public class RoomSetTask extends BaseTask {
    protected TaggedLogger log = new TaggedLogger(this);
    protected RoomSetEntity entity = null;

    public RoomSetTask(RoomSetEntity entity) {
        super(SendType.Succession);
        this.entity = entity;
    }

    @Override
    public boolean send(AbstractConnection connection) {
        try {
            RoomSetPacket msgPacket = new RoomSetPacket();
            msgPacket.setType("hit");
            // With no entity or body, the packet is still sent, carrying only its type.
            if (entity != null && entity.getBody() != null) {
                msgPacket.put("hit_num", entity.getBody().getHit_num());
                msgPacket.put("thumbs", entity.getBody().getThumbs());
            }
            msgPacket.send(connection);
            return true;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

}
