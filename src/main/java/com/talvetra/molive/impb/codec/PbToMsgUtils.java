/*
 * Turns a downstream protobuf Group of room-event units into the app's chat and room-state
 * objects. convertGroup walks the group's units in order, drops those that need a newer client
 * build, and hands each remaining unit to convertUnit, which switches on the unit type to pick one
 * converter per type. Message, SuspendMessage, BiliBili, SysBiliBili, Gift and Thumbs units become
 * IMRoomMessage objects seeded from the group header by createRoomMessage. Every other converted
 * type becomes a RoomSetEntity tagged with a namespace string and a body seeded by createSetBody.
 * Units with no converter are handed back unchanged, and extractExtension gives raw access to a
 * unit's typed payload.
 */
package com.talvetra.molive.impb.codec;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.RoomProfileLink;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.im.packethandler.cmsg.entity.LiveSystemMsgEntity;
import com.talvetra.molive.im.packethandler.set.entity.RoomSetEntity;
import com.talvetra.molive.im.packethandler.set.entity.SimpleRankItem;
import com.talvetra.molive.impb.bean.DownProtos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no fields, so every call works only on its arguments plus the app-wide singletons that
 * convertGroup reads; nothing carries over from one call to the next.
 */
public class PbToMsgUtils {


    /**
     * Sorts every unit of one group into three caller-owned lists. The lists are only appended to
     * and never cleared, so a caller can pass the same lists for several groups and collect them
     * all. A converted IMRoomMessage goes to roomMessageList, a RoomSetEntity goes to
     * roomSetLists, and a unit whose type convertUnit has no case for goes to autoMsg as the raw
     * Unit. Units dropped by the version check reach none of the lists. Inside each list, units
     * keep the order they had in the group.
     */
    public static void convertGroup(DownProtos.Group group, List<IMRoomMessage> roomMessageList, List<RoomSetEntity> roomSetLists, List<DownProtos.Unit> autoMsg) {
        // Read once per group and compared against every unit. In talvetra mode the momo version
        // field decides, otherwise the hani field does.
        int appv = DeviceInfoUtil.getAppBuildNumber();
        for (DownProtos.Unit iterrow : group.getUnitsList()) {
            // Units that require a newer client version than this build are skipped
            if (AppManager.getInstance().isTalvetraMode()) {
                TaggedLogger.getInstance().log("MolivePBIM==>PbToMsgUtils-** unitmsgV" + iterrow.getMomoMsgVersionForAndroid() + "appV:" + appv);
                // The test is a strict less-than. With build number 120, a unit whose version
                // field is 125 is skipped, while a unit with 120 passes. A unit that leaves the
                // field at 0 passes for any build number of 0 or more.
                if (appv < iterrow.getMomoMsgVersionForAndroid()) {
                    continue;
                }
            } else {
                TaggedLogger.getInstance().log("MolivePBIM==>PbToMsgUtils-** unitmsgV" + iterrow.getHaniMsgVersionForAndroid() + "appV:" + appv);
                if (appv < iterrow.getHaniMsgVersionForAndroid()) {
                    continue;
                }
            }

            // convertUnit returns null only when the type matches none of its cases; every
            // converter it calls builds and returns a new object.
            Object obj = convertUnit(iterrow, group);
            TaggedLogger.getInstance().log("MolivePBIM==>PbToMsgUtils-** unitmsgV" + iterrow.getType());
            // A null result means this type has no converter. The raw unit is kept in autoMsg so
            // it is not lost, and the loop moves to the next unit.
            if (obj == null) {
                autoMsg.add(iterrow);
                continue;
            }
            // Any non-null result is one of these two types, because every converter returns an
            // IMRoomMessage or a RoomSetEntity; so no converted unit falls past both branches.
            if (obj instanceof IMRoomMessage) {
                roomMessageList.add((IMRoomMessage) obj);
            } else if (obj instanceof RoomSetEntity) {
                roomSetLists.add((RoomSetEntity) obj);
            }
        }
    }

    /**
     * Seeds a chat message with the sender fields that every IMRoomMessage converter shares: the
     * group nick, the message id, and the group's momoid as the remote user id. setPbMsg(true)
     * flags the message as built from a protobuf group by this path. The converters then add the
     * content style and payload fields on top of these.
     */
    private static IMRoomMessage createRoomMessage(DownProtos.Group group) {
        IMRoomMessage roomMessage = new IMRoomMessage();
        roomMessage.setNick(group.getNick());
        roomMessage.setMsgId(group.getMsgid());
        roomMessage.setRemoteUserId(group.getMomoid());
        roomMessage.setPbMsg(true);
        return roomMessage;
    }

    /**
     * Seeds a room-set body from the group header. The nick goes into both nick and user_nick, and
     * the momoid into both user_id and momoid. Because each value is stored twice, a converter
     * that overwrites one field of a pair still leaves the group value in the other.
     * convertEnterRoom does this with nick, and convertStopShowKickUserGift and convertLinkStop do
     * it with momoid and user_id.
     */
    private static RoomSetEntity.SetBodyEntity createSetBody(DownProtos.Group group) {
        RoomSetEntity.SetBodyEntity setBody = new RoomSetEntity.SetBodyEntity();
        setBody.setNick(group.getNick());
        setBody.setUser_nick(group.getNick());
        setBody.setUser_id(group.getMomoid());
        setBody.setMomoid(group.getMomoid());
        setBody.setRoomid(group.getRoomid());
        setBody.setPbMsg(true);
        return setBody;
    }

    /**
     * Dispatches on the unit type to its converter and returns the result as an Object, which is
     * an IMRoomMessage, a RoomSetEntity or null. A type value not listed falls out of the switch
     * with roomMessage still null, and convertGroup then routes that unit to autoMsg. Adding a
     * case here with a new converter is enough to move a type out of autoMsg.
     */
    private static Object convertUnit(DownProtos.Unit unit, DownProtos.Group group) {
        Object roomMessage = null;
        switch (unit.getType()) {
            case Message:
                roomMessage = convertMessage(unit, group);
                break;
            case SuspendMessage:
                roomMessage = convertSuspendMessage(unit, group);
                break;
            case BiliBili:///房间内礼物
                roomMessage = convertBiliBili(unit, group);
                break;
            case EnterRoom:
                roomMessage = convertEnterRoom(unit, group);
                break;
            case Ad:
                roomMessage = convertAd(unit, group);
                break;
            case AdReset:
                roomMessage = convertAdReset(unit, group);
                break;
            case Activity:
                roomMessage = convertActivity(unit, group);
                break;
            case BuildInPage:
                roomMessage = convertBuildInPage(unit, group);
                break;
            case RoomPackage:
                roomMessage = convertRoomPackage(unit, group);
                break;
            case StopShowKickUserGift:
                roomMessage = convertStopShowKickUserGift(unit, group);
                break;
            case UserCharmLevelUp:
                roomMessage = convertUserCharmLevelUp(unit, group);
                break;
            case RoomOnlineNum:
                roomMessage = convertRoomOnlineNum(unit, group);
                break;
            case Gift: ///房间内礼物
                roomMessage = convertGift(unit, group);
                break;
            case Thumbs: //点赞
                roomMessage = convertThumbs(unit, group);
                break;
            // Version and RoomOnlineNum both map to the snotice namespace; the two bodies differ
            // in the online value, as described at convertVersion.
            case Version:
                roomMessage = convertVersion(unit, group);
                break;
            case Rank:
                roomMessage = convertRank(unit, group);
                break;
            case SysBiliBili:
                roomMessage = convertSysBiliBili(unit, group);
                break;
            case UserProductGiftUpdate:
                roomMessage = convertUserProductGiftUpdate(unit, group);
                break;
            case PositionChange:
                roomMessage = convertPositionChange(unit, group);
                break;
            case UserCharmBar:
                roomMessage = convertUserCharmBar(unit, group);
                break;
            case ChStreamUrl:
                roomMessage = convertChStreamUrl(unit, group);
                break;
            case Ambient:
                roomMessage = convertAmbient(unit, group);
                break;
            case RoomTopNotice://顶部小黑板
                roomMessage = convertRoomTopNotice(unit, group);
                break;
            case LinkUserApply:
                roomMessage = convertLinkUserApply(unit, group);
                break;
            case LinkStarAgree:
                roomMessage = convertLinkStarAgree(unit, group);
                break;
            case LinkSuccess:
                roomMessage = convertLinkSuccess(unit, group);
                break;
            case LinkStop:
                roomMessage = convertLinkStop(unit, group);
                break;
            case LinkUserExit:
                roomMessage = convertLinkUserExit(unit, group);
                break;
            case LinkStarTurnOff:
                roomMessage = convertLinkStarTurnOff(unit, group);
                break;
            case LinkStarTurnOn:
                roomMessage = convertLinkStarTurnOn(unit, group);
                break;
            case LinkStarRequestClose:
                roomMessage = convertLinkStarRequestClose(unit, group);
                break;
            case LinkNum:
                roomMessage = convertLinkNum(unit, group);
                break;
            case LinkWindow:
                roomMessage = convertLinkWindow(unit, group);
                break;
            case LinkStarInviteUserLink:
                roomMessage = convertLinkStarInviteUserLink(unit, group);
                break;
            case LinkStarCancelUserLink:
                roomMessage = convertLinkStarCancelUserLink(unit, group);
                break;
            case LinkUserAgreeStarInvites:
                roomMessage = convertLinkUserAgreeStarInvites(unit, group);
                break;
            case LinkUserDisagreeStarInvites:
                roomMessage = convertLinkUserDisagreeStarInvites(unit, group);
                break;

        }
        return roomMessage;
    }

    /**
     * Maps a text message. The content style is fixed at 1112, and the number of the protobuf
     * style enum goes into a separate pb content style field, so both values travel with the
     * message. Charm and fortune come from the payload's charmV and fortuneV fields, and the text,
     * gtag, actions and pay image are copied as they are.
     */
    private static IMRoomMessage convertMessage(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Msg.Message message = unit.getExtension(DownProtos.Msg.Message.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setActions(message.getActions());
        // The array is sized to the label list first so toArray fills this same array in list
        // order; for example, two labels give an array of length 2 holding them in the order
        // received.
        String[] labels = new String[message.getLabelsList().size()];
        message.getLabelsList().toArray(labels);
        roomMessage.setLabels(labels);
        roomMessage.setCharm(message.getCharmV());
        roomMessage.setFortune(message.getFortuneV());
        roomMessage.setContentStyle(1112);
        roomMessage.setPbContentStyle(message.getStyle().getNumber());
        roomMessage.setTextContent(message.getText());
        roomMessage.setGtag(message.getGtag());
        // Both payload booleans are stored as 1 or 0 rather than as true or false.
        roomMessage.setIs_sys_msg(message.getIsSysMsg() ? 1 : 0);
        roomMessage.setIs_show_colon(message.getIsShowColon() ? 1 : 0);
        roomMessage.setPayImg(message.getPayImg());
        return roomMessage;
    }

    /**
     * Shares content style 1112 with convertMessage but fixes the pb content style at 11 instead
     * of reading a style from the payload. Only the text is set on the message directly. Actions,
     * event icon, disappear flag and show time go into a LiveSystemMsgEntity, and the string from
     * its getJsonJtr becomes the message body.
     */
    private static IMRoomMessage convertSuspendMessage(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Msg.SuspendMessage message = unit.getExtension(DownProtos.Msg.SuspendMessage.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setContentStyle(1112);
        roomMessage.setPbContentStyle(11);
        LiveSystemMsgEntity msg = new LiveSystemMsgEntity();
        msg.setActions(message.getActions());
        msg.setEvent_icon(message.getEventIcon());
        msg.setIs_disappear(message.getIsDisappear() ? 1 : 0);
        msg.setShowTime(message.getShowTime());
        roomMessage.setTextContent(message.getText());
        // The body is taken as a string at this point, after all four setters on msg have run.
        roomMessage.setBody(msg.getJsonJtr());
        return roomMessage;
    }

    /**
     * Content style 12. Besides text, actions and the system and colon flags as 1 or 0, it copies
     * the payload's background image, text colour and stroke flag. The group's room id is attached
     * in a small JSON body when one is present.
     */
    private static IMRoomMessage convertSysBiliBili(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Pay.SysBiliBili message = unit.getExtension(DownProtos.Pay.SysBiliBili.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setContentStyle(12);
        roomMessage.setActions(message.getActions());
        roomMessage.setTextContent(message.getText());
        roomMessage.setIs_sys_msg(message.getIsSysMsg() ? 1 : 0);
        roomMessage.setIs_show_colon(message.getIsShowColon() ? 1 : 0);
        roomMessage.setBackgroundImg(message.getBackgroundImg());
        roomMessage.setText_color(message.getTextColor());
        roomMessage.setStroke(message.getIsStroke());
        // TextUtils.isEmpty is true for both null and "", so a group with no room id leaves the
        // body unset rather than writing an empty value. A room id of "r1" gives the body
        // {"roomid":"r1"}.
        if (!TextUtils.isEmpty(group.getRoomid())) {
            JSONObject obj;
            try {
                obj = new JSONObject();
                obj.put("roomid", group.getRoomid());
                roomMessage.setBody(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roomMessage;
    }

    /**
     * Emits the ch_stream_url namespace. Only the payload's show-notice flag, stored as 1 or 0, is
     * added to the header fields from createSetBody.
     */
    private static RoomSetEntity convertChStreamUrl(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.ChStreamUrl message = unit.getExtension(DownProtos.Set.ChStreamUrl.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("ch_stream_url");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setIs_show_notice(message.getIsShowNotice() ? 1 : 0);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits the entered namespace. The payload's single img field fills both img and avatar, type
     * is fixed at 1, and alpha is fixed at 1.0. Fortune, charm, level, colour and period come from
     * the payload.
     */
    private static RoomSetEntity convertEnterRoom(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.EnterRoom message = unit.getExtension(DownProtos.Set.EnterRoom.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("entered");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setText(message.getText());
        bodyEntity.setType(1);
        bodyEntity.setImg(message.getImg());
        bodyEntity.setFortune(message.getFortuneLv());
        bodyEntity.setCharm(message.getCharmLv());
        bodyEntity.setLevel(message.getLevel());
        bodyEntity.setAvatar(message.getImg());
        bodyEntity.setColor(message.getColor());
        bodyEntity.setPeriod(message.getPeriod());

        bodyEntity.setAlpha(1.0F);

        // Must stay after createSetBody, which filled nick with the group nick; clearing it here
        // leaves the body's nick empty while user_nick keeps the group nick.
        bodyEntity.setNick("");

        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits room_package with up to two side packages, right and left. Each is copied into its own
     * RoomSetEntity.RoomPackage, with is_show as 1 or 0, action, icon url, count, and the group's
     * room id. The body's room id is written again here with the same group value createSetBody
     * already set.
     */
    private static RoomSetEntity convertRoomPackage(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.RoomPackage message = unit.getExtension(DownProtos.Set.RoomPackage.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("room_package");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setRoomid(group.getRoomid());

        if (message.getRightPackage() != null) {
            RoomSetEntity.RoomPackage roomPkg = new RoomSetEntity.RoomPackage();
            roomPkg.setIs_show(message.getRightPackage().getIsShow() ? 1 : 0);
            roomPkg.setAction(message.getRightPackage().getAction());
            roomPkg.setIconurl(message.getRightPackage().getIconurl());
            roomPkg.setRoomid(group.getRoomid());
            roomPkg.setCount(message.getRightPackage().getCount());
            bodyEntity.setRight_package(roomPkg);
        }

        if (message.getLeftPackage() != null) {
            RoomSetEntity.RoomPackage roomPkg = new RoomSetEntity.RoomPackage();
            roomPkg.setIs_show(message.getLeftPackage().getIsShow() ? 1 : 0);
            roomPkg.setRoomid(group.getRoomid());
            roomPkg.setAction(message.getLeftPackage().getAction());
            roomPkg.setIconurl(message.getLeftPackage().getIconurl());
            roomPkg.setCount(message.getLeftPackage().getCount());
            bodyEntity.setLeft_package(roomPkg);
        }
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Uses the snotice namespace, which convertVersion also uses. Bodies from here carry the
     * reported online count and the group room id, while bodies from convertVersion carry -1 in
     * online.
     */
    private static RoomSetEntity convertRoomOnlineNum(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.RoomOnlineNum message = unit.getExtension(DownProtos.Set.RoomOnlineNum.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("snotice");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setOnline(message.getOnlineNumber());
        bodyEntity.setRoomid(group.getRoomid());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Content style 3. Target is the payload's star id and img its avator field; product id, text,
     * text colour, background image and stroke flag are copied as well. The nick, message id and
     * remote user id set here repeat the values createRoomMessage already copied from the group.
     */
    private static IMRoomMessage convertBiliBili(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Pay.BiliBili message = unit.getExtension(DownProtos.Pay.BiliBili.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setContentStyle(3);
        roomMessage.setRemoteUserId(group.getMomoid());
        roomMessage.setMsgId(group.getMsgid());
        roomMessage.setNick(group.getNick());
        roomMessage.setTarget(message.getStarid());
        roomMessage.setImg(message.getAvator());
        roomMessage.setProductId(message.getProductId());
        roomMessage.setTextContent(message.getText());
        roomMessage.setText_color(message.getTextColor());
        roomMessage.setBackgroundImg(message.getBackgroundImg());
        roomMessage.setStroke(message.getIsStroke());
        return roomMessage;
    }

    /**
     * Content style 2. Buy times, product id, and the ambient and bomb effect flags come from the
     * payload; target is its star id and img its avator field. Message id, nick and remote user id
     * again repeat the group values set by createRoomMessage.
     */
    private static IMRoomMessage convertGift(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Pay.Gift message = unit.getExtension(DownProtos.Pay.Gift.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setContentStyle(2);
        roomMessage.setMsgId(group.getMsgid());
        roomMessage.setNick(group.getNick());
        roomMessage.setTextContent(message.getText());
        roomMessage.setProductId(message.getProductId());
        roomMessage.setHasAmbientEffect(message.getHasAmbientEffect());
        roomMessage.setHasBombEffect(message.getHasBombEffect());
        roomMessage.setRemoteUserId(group.getMomoid());
        roomMessage.setBuyTimes(message.getBuytimes());
        roomMessage.setTarget(message.getStarid());
        roomMessage.setImg(message.getAvator());
        return roomMessage;
    }

    /**
     * Content style 1111. Only two payload fields are read: the star id, which becomes the target,
     * and the thumbs value, stored as star thumbs.
     */
    private static IMRoomMessage convertThumbs(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Pay.Thumbs message = unit.getExtension(DownProtos.Pay.Thumbs.data);
        IMRoomMessage roomMessage = createRoomMessage(group);
        roomMessage.setContentStyle(1111);
        roomMessage.setMsgId(group.getMsgid());
        roomMessage.setNick(group.getNick());
        roomMessage.setRemoteUserId(group.getMomoid());
        roomMessage.setTarget(message.getStarid());
        roomMessage.setStarThumbs(message.getThumbs());
        return roomMessage;
    }

    /**
     * Overwrites momoid with the payload's kick momoid, while user_id keeps the group momoid from
     * createSetBody, so the body carries both the sender's id and the kicked id.
     */
    private static RoomSetEntity convertStopShowKickUserGift(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.StopShowKickUserGift message = unit.getExtension(DownProtos.Set.StopShowKickUserGift.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("stopshow_kickuser_gift");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setMomoid(message.getKickMomoid());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits user_charm_level_up. The body's level field holds the charm level, photo holds the
     * payload's user image, and the star id is copied alongside them.
     */
    private static RoomSetEntity convertUserCharmLevelUp(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.UserCharmLevelUp message = unit.getExtension(DownProtos.Set.UserCharmLevelUp.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("user_charm_level_up");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLevel(message.getCharmLevel());
        bodyEntity.setStarid(message.getStarid());
        bodyEntity.setPhoto(message.getUserImg());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits buildin_page. user_nick, momoid and room id are written again with the same values
     * createSetBody set; the page data itself is actid, percent, ratio and url.
     */
    private static RoomSetEntity convertBuildInPage(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.BuildInPage message = unit.getExtension(DownProtos.Set.BuildInPage.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("buildin_page");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setUser_nick(group.getNick());
        bodyEntity.setMomoid(group.getMomoid());
        bodyEntity.setRoomid(group.getRoomid());
        bodyEntity.setActid(message.getActid());
        bodyEntity.setPercent(message.getPercent());
        bodyEntity.setRatio(message.getRatio());
        bodyEntity.setUrl(message.getUrl());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits ad_notify. Both type and offline_type are enums stored by their protobuf numbers.
     * Count, msg and url are copied as they are, and the room id is written twice with the same
     * group value.
     */
    private static RoomSetEntity convertAd(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.Ad message = unit.getExtension(DownProtos.Set.Ad.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("ad_notify");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setUser_nick(group.getNick());
        bodyEntity.setMomoid(group.getMomoid());
        bodyEntity.setRoomid(group.getRoomid());
        bodyEntity.setType(message.getType().getNumber());
        bodyEntity.setCount(message.getCount());
        bodyEntity.setRoomid(group.getRoomid());
        bodyEntity.setMsg(message.getMsg());
        bodyEntity.setOffline_type(message.getOfflineType().getNumber());
        bodyEntity.setUrl(message.getUrl());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Returns a RoomSetEntity carrying only the ad_reset namespace; unlike most converters here,
     * no body is attached.
     */
    private static RoomSetEntity convertAdReset(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.AdReset message = unit.getExtension(DownProtos.Set.AdReset.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("ad_reset");
        return roomMessage;
    }

    /**
     * Emits act with the payload's action, url and actid. user_nick, momoid and room id are
     * written again with the values createSetBody already set.
     */
    private static RoomSetEntity convertActivity(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.Activity message = unit.getExtension(DownProtos.Set.Activity.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("act");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setUser_nick(group.getNick());
        bodyEntity.setMomoid(group.getMomoid());
        bodyEntity.setRoomid(group.getRoomid());
        bodyEntity.setAction(message.getAction());
        bodyEntity.setUrl(message.getUrl());
        bodyEntity.setActid(message.getActid());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Shares the snotice namespace with convertRoomOnlineNum. Online is fixed at -1, so a body
     * from here never holds a real count; it holds the profile and product versions instead, with
     * the setting version stored in rsv.
     */
    private static RoomSetEntity convertVersion(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.Version message = unit.getExtension(DownProtos.Set.Version.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("snotice");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setProfile_v(message.getProfileV());
        bodyEntity.setProduct_v(message.getProductV());
        bodyEntity.setRsv(message.getSettingV());
        bodyEntity.setOnline(-1);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits rank_chg with the star id and a ranking list. The list is built fresh and always set,
     * so ranks is never null and a payload with no items yields an empty list.
     */
    private static RoomSetEntity convertRank(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.Rank message = unit.getExtension(DownProtos.Set.Rank.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("rank_chg");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStar_id(message.getStarid());
        List<SimpleRankItem> ranks = new ArrayList<SimpleRankItem>();
        if (message.getItemsList() != null) {
            // Each payload item maps avator to avatar, momoid to momoid, nick to nickname and
            // score to score_str, and the list keeps the payload's order.
            for (DownProtos.Set.Rank.Item item : message.getItemsList()) {
                SimpleRankItem simpleRankItem = new SimpleRankItem();
                simpleRankItem.setAvatar(item.getAvator());
                simpleRankItem.setMomoid(item.getMomoid());
                simpleRankItem.setNickname(item.getNick());
                simpleRankItem.setScore_str(item.getScore());
                ranks.add(simpleRankItem);
            }
        }
        bodyEntity.setRanks(ranks);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Like convertAdReset, returns only the product_gift_update namespace with no body attached.
     */
    private static RoomSetEntity convertUserProductGiftUpdate(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.UserProductGiftUpdate message = unit.getExtension(DownProtos.Set.UserProductGiftUpdate.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("product_gift_update");
        return roomMessage;
    }

    /**
     * Emits pb_position_change. The type is stored by its enum number and click as 1 or 0; star
     * id, position, charm level and text are copied directly.
     */
    private static RoomSetEntity convertPositionChange(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.PositionChange message = unit.getExtension(DownProtos.Set.PositionChange.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_position_change");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStarid(message.getStarid());
        bodyEntity.setPosition(message.getPosition());
        bodyEntity.setCharmLevel(message.getCharmLevel());
        bodyEntity.setText(message.getText());
        bodyEntity.setType(message.getType().getNumber());
        bodyEntity.setClick(message.getClick() ? 1 : 0);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_user_charm_bar with star id, charm level, text and click as 1 or 0. Unlike
     * convertPositionChange it carries no position or type.
     */
    private static RoomSetEntity convertUserCharmBar(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.UserCharmBar message = unit.getExtension(DownProtos.Set.UserCharmBar.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_user_charm_bar");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStarid(message.getStarid());
        bodyEntity.setCharmLevel(message.getCharmLevel());
        bodyEntity.setText(message.getText());
        bodyEntity.setClick(message.getClick() ? 1 : 0);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_ambient. Unlike convertAd and convertPositionChange, the payload's type is passed
     * straight through without a getNumber() call.
     */
    private static RoomSetEntity convertAmbient(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Pay.Ambient message = unit.getExtension(DownProtos.Pay.Ambient.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_ambient");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setType(message.getType());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits room_top_notice. The top title, main and sub titles, stay time, actions and user image
     * are copied from the payload without change.
     */
    private static RoomSetEntity convertRoomTopNotice(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Set.RoomTopNotice message = unit.getExtension(DownProtos.Set.RoomTopNotice.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("room_top_notice");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setTop_title(message.getTopTitle());
        bodyEntity.setBody_main_title(message.getBodyMainTitle());
        bodyEntity.setBody_sub_title(message.getBodySubTitle());
        bodyEntity.setStay_time(message.getStayTime());
        bodyEntity.setActions(message.getActions());
        bodyEntity.setUser_img(message.getUserImg());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits user_apply_link with the payload's user image list, count and status. user_id is set
     * to the group momoid again, which is the same value createSetBody stored.
     */
    private static RoomSetEntity convertLinkUserApply(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkUserApply message = unit.getExtension(DownProtos.Link.LinkUserApply.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("user_apply_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setUser_imgs(message.getUserImgsList());
        bodyEntity.setCount(message.getCount());
        bodyEntity.setStatus(message.getStatus());
        bodyEntity.setUser_id(group.getMomoid());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits star_agree_link with the payload's star id, status and safe code added to the group
     * header fields.
     */
    private static RoomSetEntity convertLinkStarAgree(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarAgree message = unit.getExtension(DownProtos.Link.LinkStarAgree.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("star_agree_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStar_id(message.getStarId());
        bodyEntity.setStatus(message.getStatus());
        bodyEntity.setSafe_code(message.getSafeCode());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Several header fields are overwritten from the payload. user_id, user_img and user_nick now
     * describe the payload's user, while nick and momoid still hold the group sender's values.
     * Star id, star image, status, link type, window, cover, encrypted user id, fortune, charm and
     * thumbs are copied as well.
     */
    private static Object convertLinkSuccess(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkSuccess message = unit.getExtension(DownProtos.Link.LinkSuccess.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("link_success");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStar_id(message.getStarId());
        bodyEntity.setStar_img(message.getStarImg());
        bodyEntity.setStatus(message.getStatus());
        bodyEntity.setUser_id(message.getUserId());
        bodyEntity.setUser_img(message.getUserImg());
        bodyEntity.setUser_nick(message.getUserNick());
        bodyEntity.setLink_type(message.getLinkType());
        bodyEntity.setWindow(message.getWindow());
        bodyEntity.setUser_cover(message.getUserCover());
        bodyEntity.setEncrypt_user_id(message.getEncryptUserId());
        bodyEntity.setFortune(message.getFortune());
        bodyEntity.setCharm(message.getCharm());
        bodyEntity.setThumbs(message.getThumbs());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits link_stop. user_id comes from the payload, replacing the group momoid, while momoid
     * keeps the group value; star id and status are copied too.
     */
    private static Object convertLinkStop(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStop message = unit.getExtension(DownProtos.Link.LinkStop.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("link_stop");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setStar_id(message.getStarId());
        bodyEntity.setStatus(message.getStatus());
        bodyEntity.setUser_id(message.getUserId());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits user_exit with count, status and user image list from the payload. user_id is reset to
     * the group momoid, which equals what createSetBody already stored.
     */
    private static Object convertLinkUserExit(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkUserExit message = unit.getExtension(DownProtos.Link.LinkUserExit.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("user_exit");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setUser_id(group.getMomoid());
        bodyEntity.setCount(message.getCount());
        bodyEntity.setStatus(message.getStatus());
        bodyEntity.setUser_imgs(message.getUserImgsList());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits turn_off with only the group header fields in the body; nothing from the payload is
     * copied.
     */
    private static Object convertLinkStarTurnOff(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarTurnOff message = unit.getExtension(DownProtos.Link.LinkStarTurnOff.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("turn_off");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits turn_on with only the group header fields in the body, the same as
     * convertLinkStarTurnOff apart from the namespace.
     */
    private static Object convertLinkStarTurnOn(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarTurnOn message = unit.getExtension(DownProtos.Link.LinkStarTurnOn.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("turn_on");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits request_close, adding only the payload's version to the header fields.
     */
    private static Object convertLinkStarRequestClose(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarRequestClose message = unit.getExtension(DownProtos.Link.LinkStarRequestClose.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("request_close");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setVersion(message.getVersion());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits link_num, adding only the payload's link line to the header fields.
     */
    private static Object convertLinkNum(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkNum message = unit.getExtension(DownProtos.Link.LinkNum.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("link_num");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLink_line(message.getLinkLine());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits link_window. link_window is always set, so a payload with no items gives an empty list
     * rather than null.
     */
    private static Object convertLinkWindow(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkWindow message = unit.getExtension(DownProtos.Link.LinkWindow.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("link_window");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        List<RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean> linkWindow = new ArrayList<>();
        if (message.getItemList() != null && message.getItemList().size() > 0) {
            // Each item becomes a WindowBean with its agora momoid, origin x and y, and width and
            // height; the list keeps the payload's order.
            for (DownProtos.Link.LinkWindow.Item item : message.getItemList()) {
                RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean bean = new RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean();
                bean.setAgoraMomoid(item.getAgoraMomoid());
                bean.setOriginx(item.getOriginx());
                bean.setOriginy(item.getOriginy());
                bean.setSize_wid(item.getSizeWid());
                bean.setSize_hgt(item.getSizeHgt());
                linkWindow.add(bean);
            }
        }
        bodyEntity.setLink_window(linkWindow);
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_star_invite_user_link with the link title, goto target, safe code and effective
     * time copied from the payload.
     */
    private static Object convertLinkStarInviteUserLink(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarInviteUserLink message = unit.getExtension(DownProtos.Link.LinkStarInviteUserLink.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_star_invite_user_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLink_title(message.getLinkTitle());
        bodyEntity.setProto_goto(message.getProtoGoto());
        bodyEntity.setSafe_code(message.getSafeCode());
        bodyEntity.setEffective_time(message.getEffectiveTime());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_star_disinvite_user_link with only the link title and goto target; unlike the
     * invite it has no safe code or effective time.
     */
    private static Object convertLinkStarCancelUserLink(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkStarCancelUserLink message = unit.getExtension(DownProtos.Link.LinkStarCancelUserLink.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_star_disinvite_user_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLink_title(message.getLinkTitle());
        bodyEntity.setProto_goto(message.getProtoGoto());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_user_agree_star_link with the payload user's current and encrypted momoid, name,
     * charm, fortune, thumbs and avatar.
     */
    private static Object convertLinkUserAgreeStarInvites(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkUserAgreeStarInvites message = unit.getExtension(DownProtos.Link.LinkUserAgreeStarInvites.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_user_agree_star_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLink_title(message.getLinkTitle());
        bodyEntity.setCurrent_momoid(message.getCurrentMomoid());
        bodyEntity.setEncrypt_momoid(message.getEncryptMomoid());
        bodyEntity.setName(message.getName());
        bodyEntity.setCharm(message.getCharm());
        bodyEntity.setFortune(message.getFortune());
        // The cast narrows thumbs to int, so a value outside the int range is not carried over
        // unchanged.
        bodyEntity.setThumbs((int) message.getThumbs());
        bodyEntity.setAvatar(message.getAvatar());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Emits pb_user_disagree_star_link with only the link title from the payload.
     */
    private static Object convertLinkUserDisagreeStarInvites(DownProtos.Unit unit, DownProtos.Group group) {
        DownProtos.Link.LinkUserDisagreeStarInvites message = unit.getExtension(DownProtos.Link.LinkUserDisagreeStarInvites.data);
        RoomSetEntity roomMessage = new RoomSetEntity();
        roomMessage.setNameSpace("pb_user_disagree_star_link");
        RoomSetEntity.SetBodyEntity bodyEntity = createSetBody(group);
        bodyEntity.setLink_title(message.getLinkTitle());
        roomMessage.setBody(bodyEntity);
        return roomMessage;
    }

    /**
     * Returns a unit's typed protobuf payload without converting it, or null for a type with no
     * case here. Its cases are fewer than convertUnit's: ChStreamUrl, LinkStarTurnOff,
     * LinkUserAgreeStarInvites and LinkUserDisagreeStarInvites units also give null. Callers get
     * an Object and must cast it to the payload class that matches the unit type.
     */
    public static Object extractExtension(DownProtos.Unit unit) {
        Object object = null;
        switch (unit.getType()) {
            case Message:
                object = unit.getExtension(DownProtos.Msg.Message.data);
                break;
            case SuspendMessage:
                object = unit.getExtension(DownProtos.Msg.SuspendMessage.data);
                break;
            case BiliBili:
                object = unit.getExtension(DownProtos.Pay.BiliBili.data);
                break;
            case EnterRoom:
                object = unit.getExtension(DownProtos.Set.EnterRoom.data);
                break;
            case Ad:
                object = unit.getExtension(DownProtos.Set.Ad.data);
                break;
            case AdReset:
                object = unit.getExtension(DownProtos.Set.AdReset.data);
                break;
            case Activity:
                object = unit.getExtension(DownProtos.Set.Activity.data);
                break;
            case BuildInPage:
                object = unit.getExtension(DownProtos.Set.BuildInPage.data);
                break;
            case RoomPackage:
                object = unit.getExtension(DownProtos.Set.RoomPackage.data);
                break;
            case StopShowKickUserGift:
                object = unit.getExtension(DownProtos.Set.StopShowKickUserGift.data);
                break;
            case UserCharmLevelUp:
                object = unit.getExtension(DownProtos.Set.UserCharmLevelUp.data);
                break;
            case RoomOnlineNum:
                object = unit.getExtension(DownProtos.Set.RoomOnlineNum.data);
                break;
            case Gift:
                object = unit.getExtension(DownProtos.Pay.Gift.data);
                break;
            case Thumbs:
                object = unit.getExtension(DownProtos.Pay.Thumbs.data);
                break;
            case Version:
                object = unit.getExtension(DownProtos.Set.Version.data);
                break;
            case Rank:
                object = unit.getExtension(DownProtos.Set.Rank.data);
                break;
            case SysBiliBili:
                object = unit.getExtension(DownProtos.Pay.SysBiliBili.data);
                break;
            case UserProductGiftUpdate:
                object = unit.getExtension(DownProtos.Set.UserProductGiftUpdate.data);
                break;
            case PositionChange:
                object = unit.getExtension(DownProtos.Set.PositionChange.data);
                break;
            case UserCharmBar:
                object = unit.getExtension(DownProtos.Set.UserCharmBar.data);
                break;
            case Ambient:
                object = unit.getExtension(DownProtos.Pay.Ambient.data);
                break;
            case RoomTopNotice:
                object = unit.getExtension(DownProtos.Set.RoomTopNotice.data);
                break;
            case LinkUserApply:
                object = unit.getExtension(DownProtos.Link.LinkUserApply.data);
                break;
            case LinkStarAgree:
                object = unit.getExtension(DownProtos.Link.LinkStarAgree.data);
                break;
            case LinkSuccess:
                object = unit.getExtension(DownProtos.Link.LinkSuccess.data);
                break;
            case LinkStop:
                object = unit.getExtension(DownProtos.Link.LinkStop.data);
                break;
            case LinkUserExit:
                object = unit.getExtension(DownProtos.Link.LinkUserExit.data);
                break;
            case LinkStarTurnOn:
                object = unit.getExtension(DownProtos.Link.LinkStarTurnOn.data);
                break;
            case LinkStarRequestClose:
                object = unit.getExtension(DownProtos.Link.LinkStarRequestClose.data);
                break;
            case LinkNum:
                object = unit.getExtension(DownProtos.Link.LinkNum.data);
                break;
            case LinkWindow:
                object = unit.getExtension(DownProtos.Link.LinkWindow.data);
                break;
            case LinkStarInviteUserLink:
                object = unit.getExtension(DownProtos.Link.LinkStarInviteUserLink.data);
                break;
            case LinkStarCancelUserLink:
                object = unit.getExtension(DownProtos.Link.LinkStarCancelUserLink.data);
                break;
        }
        return object;
    }

}
