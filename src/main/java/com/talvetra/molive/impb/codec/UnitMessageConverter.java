/*
 * Converts the units of an HA group into app message objects. convertGroup walks each unit and
 * convertUnit picks a converter by unit type. The common and hot update converters read the unit's
 * protobuf extension and copy group fields such as nick, message id, momoid and message level into
 * the result. Results are sorted by class into the caller's lists, and units of types with no
 * converter go into autoMsg unchanged. extractExtension returns the raw extension for the same
 * three types without converting it.
 */
package com.talvetra.molive.impb.codec;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.cmsg.HAHotUpdateMessage;
import com.talvetra.molive.im.packethandler.cmsg.HANoticeMessage;
import com.talvetra.molive.impb.bean.HADownProtos;
import com.talvetra.molive.impb.bean.HADownProtos.Group;
import com.talvetra.molive.impb.bean.HADownProtos.Unit;
import com.talvetra.molive.impb.bean.HAUpProtos;

import java.util.List;

public class UnitMessageConverter {
    static TaggedLogger logger = new TaggedLogger(UnitMessageConverter.class.getSimpleName());

    /**
     * Only appends to the four lists it is given and never clears them, so repeated calls
     * accumulate. Each list must be non-null.
     */
    public static void convertGroup(
            Group group,
            List<HACommonMessage> commonMessageList,
            List<HAHotUpdateMessage> hotUpdateMessageList,
            List<HANoticeMessage> noticeMessageList,
            List<Unit> autoMsg) {
        List<Unit> unitList = group.getUnitsList();
        for (Unit unit : unitList) {
            // null here means the unit type has no converter, which is the case for every type
            // except hot update, common and notice.
            Object unitmsgV = convertUnit(unit, group);
            TaggedLogger.getInstance().info("MolivePBIM==>PbToMsgUtils-** unitmsgV" + unit.getType());
            // For example, a group with one CommonMsg unit and one unit of another type ends with
            // one HACommonMessage in commonMessageList and the raw second Unit in autoMsg.
            if (unitmsgV == null) {
                autoMsg.add(unit);
            } else {
                if (unitmsgV instanceof HACommonMessage) {
                    commonMessageList.add((HACommonMessage) unitmsgV);
                } else if (unitmsgV instanceof HAHotUpdateMessage) {
                    hotUpdateMessageList.add((HAHotUpdateMessage) unitmsgV);
                } else if (unitmsgV instanceof HANoticeMessage) {
                    noticeMessageList.add((HANoticeMessage) unitmsgV);
                }
            }
        }
    }

    /**
     * Three unit types are converted. Any other type is logged at debug level and yields null,
     * which convertGroup treats as pass-through.
     */
    private static Object convertUnit(Unit unit, Group group) {
        Object result = null;
        switch (unit.getType()) {
            case Android_Hot_Update:
                result = convertHotUpdate(unit, group);
                break;
            case CommonMsg:
                result = convertCommonMsg(unit, group);
                break;
            case NoticeMsg:
                result = convertNotice(unit, group);
                break;
            default:
                logger.debug("default...." + unit.getType());
        }
        return result;
    }

    /**
     * Reads the CommonMsg extension of the unit. Sender fields come from the group through
     * newCommonMessage, and content fields come from the extension.
     */
    private static HACommonMessage convertCommonMsg(Unit unit, Group group) {
        HADownProtos.CommonMsg commonMsg = unit.getExtension(HADownProtos.CommonMsg.data);
        logger.debug("Unit: avatar" + commonMsg.getAvatar()
                + " avatar_goto:" + commonMsg.getAvatarGoto()
                + " goto:" + commonMsg.getGoto()
                + " title:" + commonMsg.getTitle()
                + " message:" + commonMsg.getMessage()
                + " at_name:" + commonMsg.getAtName()
                + " at_goto:" + commonMsg.getAtGoto()
                + " timestamp:" + commonMsg.getTimestamp()
                + " image:" + commonMsg.getImage()
                + " image_goto:" + commonMsg.getImageGoto()
                + " is_push:" + commonMsg.getIsPush()
                + " is_push:" + commonMsg.getIsPush()
                + " ordinal:" + group.getSyncMsgType().ordinal()
                + " msgLv:" + group.getMsgLv()
                + " type:" + commonMsg.getType() + "");

        HACommonMessage msg = newCommonMessage(group);
        msg.setAvatar(commonMsg.getAvatar());
        msg.setAvatar_goto(commonMsg.getAvatarGoto());
        msg.setAt_goto(commonMsg.getAvatarGoto());
        msg.setMsg_goto(commonMsg.getGoto());
        msg.setTitle(commonMsg.getTitle());
        msg.setMessage(commonMsg.getMessage());
        msg.setAt_name(commonMsg.getAtName());
        msg.setAt_goto(commonMsg.getAtGoto());
        msg.setTimestamp(commonMsg.getTimestamp());
        msg.setImage(commonMsg.getImage());
        msg.setImage_goto(commonMsg.getImageGoto());
        msg.setType(commonMsg.getType());
        msg.setIs_push(commonMsg.getIsPush());

        // Only NORMAL_MSG is mapped from the down-direction enum to the up-direction one. For any
        // other sync type, msgType is not set here.
        if (group.getSyncMsgType() == Group.SyncMsgType.NORMAL_MSG) {
            msg.setMsgType(HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG);
        }

        // The message level is copied from the group whatever its sync type.
        msg.setMsglv(group.getMsgLv());

        return msg;
    }

    /**
     * Copies only the patch data from the extension. The sync type is always set to NORMAL_MSG,
     * whatever the group's sync type.
     */
    private static HAHotUpdateMessage convertHotUpdate(Unit unit, Group group) {
        HADownProtos.Android_Hot_Update hotUpdate = unit.getExtension(HADownProtos.Android_Hot_Update.data);
        logger.debug("Unit: patch_date:" + hotUpdate.getPatchData());

        HAHotUpdateMessage msg = newHotUpdateMessage(group);
        msg.setPatch_data(hotUpdate.getPatchData());

        msg.setMsgLv( group.getMsgLv());
        msg.setMsgType( HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG);
        return msg;
    }

    /**
     * A notice unit always yields a message. Message type, sync type and level are filled only for
     * FOLLOW_USER_HAS_NEW_VIDEO, and no group nick, id or momoid is copied here.
     */
    private static HANoticeMessage convertNotice(Unit unit, Group group) {
        HADownProtos.NoticeMsg noticeMsg = unit.getExtension(HADownProtos.NoticeMsg.data);
        logger.debug("Unit: getNoticeMsgType:" + noticeMsg.getNoticeMsgType());
        HANoticeMessage msg = new HANoticeMessage();
        if (noticeMsg.getNoticeMsgType() == HADownProtos.NoticeMsg.NoticeMsgType.FOLLOW_USER_HAS_NEW_VIDEO) {
            msg.setMsgType(1);
            msg.setSyncMsgType( HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NOTICE_MSG);
            msg.setMsgLv(group.getMsgLv());
        }

        return msg;
    }

    /**
     * Common and hot update messages take the same header fields from the group and are both
     * marked with setPbMsg(true).
     */
    private static HACommonMessage newCommonMessage(Group group) {
        HACommonMessage msg = new HACommonMessage();
        msg.setNick(group.getNick());
        msg.setMsgId(group.getMsgid());
        msg.setMomoid(group.getMomoid());
        msg.setPbMsg(true);
        return msg;
    }

    private static HAHotUpdateMessage newHotUpdateMessage(Group group) {
        HAHotUpdateMessage msg = new HAHotUpdateMessage();
        msg.setNick(group.getNick());
        msg.setMsgId(group.getMsgid());
        msg.setMomoid(group.getMomoid());
        msg.setPbMsg(true);
        return msg;
    }

    /**
     * Returns the extension message itself for the three handled types and null for all others.
     * The caller must cast the result by unit type.
     */
    public static Object extractExtension(Unit unit) {
        Object result = null;
        switch (unit.getType()) {
            case Android_Hot_Update:
                result = unit.getExtension(HADownProtos.Android_Hot_Update.data);
                break;
            case CommonMsg:
                result = unit.getExtension(HADownProtos.CommonMsg.data);
                break;
            case NoticeMsg:
                result = unit.getExtension(HADownProtos.NoticeMsg.data);
                break;
            default:
        }
        return result;
    }
}
