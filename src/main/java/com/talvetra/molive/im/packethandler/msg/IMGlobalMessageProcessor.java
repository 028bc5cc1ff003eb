/*
 * Turns a packet taken from a Bundle into an IMGlobalMessage. processIMPacket reads the packet
 * under the key "packet". getIMMessage copies header fields with defaults for absent ones, works
 * out the direction through processReceiveStatus, then hands content parsing to
 * IMGlobalMessageParser, returning null when that parser rejects the type. Exceptions while
 * building are reported through EventReporter rather than thrown. processHiMessage separately
 * fills greeting fields for packets marked noreply, after asking another handler through
 * BundleRouter whether the greeting is local.
 */
package com.talvetra.molive.im.packethandler.msg;

import android.os.Bundle;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.data.message.BundleRouter;

import java.util.Comparator;
import java.util.Date;

public class IMGlobalMessageProcessor {
    private static TaggedLogger log = new TaggedLogger(IMGlobalMessageProcessor.class.getSimpleName());
    private static final MsgComparator msgComparator = new MsgComparator();

    private static IMGlobalMessage getIMMessage(IMJPacket packet) throws Exception {
        log.debug("getIMMessage-->pos 1, packet:" + packet.toString());

        IMGlobalMessage message = new IMGlobalMessage(true);
        message.bubbleStyle = packet.optIntField("bs", 0);
        message.customBubbleStyle = packet.optStringWithDefault("cbs", "");
        message.msgId = packet.getMessageId();
        message.remoteId = packet.getFrom();
        // A missing t field stamps the message with the current time.
        message.timestamp = new Date(packet.optLongField("t", System.currentTimeMillis()));
        message.distance = packet.optIntField("distance", -1);
        message.realDistance = packet.optIntField("real_distance", -1);
        message.stayNotifitionType = packet.optIntField("snb", 0);

        message.setDistanceTime(packet.optLongField("dt", -1L));
        message.nick = packet.getNick();
        message.chatType = 1;
        // Must run after remoteId is set from the sender: a sender equal to the current user id
        // marks the message as outgoing.
        processReceiveStatus(message);

        // For an outgoing message the remote side is the recipient, so a non-empty to value
        // replaces the sender id.
        if (!message.receive) {
            String roomId = packet.getTo();
            if (!StringUtils.isEmpty((CharSequence) roomId)) {
                message.remoteId = roomId;
            }
        }

        if (!IMGlobalMessageParser.prosessMessageContent(packet, message)) {
            return null;
        }

        log.debug("getIMMessage-->pos 2");
        return message;
    }


    private static void processReceiveStatus(IMGlobalMessage message) {
        // Received messages get status 5 and sent ones status 2; the comparison calls equals on
        // the current user id.
        message.receive = !UserManager.getInstance().getUserId().equals(message.remoteId);
        if (message.receive) {
            message.status = 5;
        } else {
            message.status = 2;
        }
    }

    protected static boolean processHiMessage(IMJPacket packet, IMGlobalMessage message) {
        // Returns true only when noreply is set and the router gave a valid answer.
        if (packet.optBooleanField("noreply")) {
            Bundle inBundle = new Bundle();
            inBundle.putParcelable("packet", message);
            Bundle bundle = BundleRouter.call("NewMessageHandler_Action_isLocalHiMsg", inBundle);
            boolean needGotoNextStep = bundle != null && bundle.getBoolean("has_valid_return", false);
            // Without a valid answer from the router, the message is left untouched and false is
            // returned.
            if (!needGotoNextStep) {
                return false;
            }
            boolean isLocalHiMsg = bundle.getBoolean("isLocalHiMsg", false);
            message.nick = packet.optStringField("nick");
            message.pushMsg = packet.optStringField("pushtext");
            String nt = packet.optStringField("nt");
            message.setSource(nt);
            message.isSayhi = isLocalHiMsg;
            message.newSource = packet.optStringField("ntv2");
            message.parseIsSayHiFromLive();
            return true;
        }
        return false;
    }

    public static void processIMPacket(Bundle inBundle) {
        log.debug("processIMPacket-->pos 1");
        // A null bundle, or a bundle without a packet, is ignored without any report.
        if (inBundle == null) {
            return;
        }
        log.debug("processIMPacket-->pos 2");
        IMJPacket imPacket = (IMJPacket) inBundle.getSerializable("packet");
        if (imPacket == null) {
            return;
        }
        log.debug("processIMPacket-->pos 3");
        try {
            log.debug("processIMPacket-->pos 4:packet:" + imPacket.toString());
            IMGlobalMessage message = getIMMessage(imPacket);
            if (message != null) {
                log.debug("processIMPacket-->pos 5");
            }

        } catch (Exception e) {
            EventReporter.getInstance().reportException(e);
        }
    }

    private static final class MsgComparator implements Comparator<IMGlobalMessage> {
        @Override
        public int compare(IMGlobalMessage lhs, IMGlobalMessage rhs) {
            // Puts the earlier timestamp first; when lhs is not before rhs the result is 1.
            if (lhs.timestamp.before(rhs.timestamp)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
