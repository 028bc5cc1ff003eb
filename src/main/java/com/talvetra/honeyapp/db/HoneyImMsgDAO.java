/*
 * Routes incoming IM messages, each delivered as ContentValues with a numeric "type" and a JSON
 * "gson_str". Socket status, hot update and notice messages are parsed with Gson and posted as
 * events through SystemEventPoster without being stored. Every other type is saved to the message
 * table as an unread HATransforBean, and type 2 is also posted as a CommonMessageEvent. The class
 * is a lazily created singleton. listMsgs records a new-message count that getMsgCount later
 * returns.
 */
package com.talvetra.honeyapp.db;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.event.model.CommonMessageEvent;
import com.talvetra.honeyapp.foundation.event.model.HotUpdateEvent;
import com.talvetra.honeyapp.foundation.event.model.NoticeEvent;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.cmsg.HAHotUpdateMessage;
import com.talvetra.molive.im.packethandler.cmsg.HANoticeMessage;
import com.talvetra.molive.im.packethandler.cmsg.HASocketStatusMessage;
import com.talvetra.molive.im.packethandler.cmsg.HATransforBean;

import java.util.List;

/**
 * Description : 本地IM消息处理
 */
public class HoneyImMsgDAO {
    private static HoneyImMsgDAO mInstance;
    private TaggedLogger log = new TaggedLogger("HoneyImMsgDAO");
    private int msgCount = 0;

    /**
     * Double-checked locking, so the instance is created only once even when several threads call
     * this first.
     */
    public static HoneyImMsgDAO getmInstance() {
        if (mInstance == null) {
            synchronized (HoneyImMsgDAO.class) {
                if (mInstance == null) {
                    mInstance = new HoneyImMsgDAO();
                }
            }
        }
        return mInstance;
    }


    public void newElement(HATransforBean message) {
        // Uses replace, so a message with an existing key overwrites the stored row.
        DBHelperFactory.getMessageTable().replace(message);
    }

    public Uri insert(Uri uri, ContentValues value, Uri notificationUri) {
        // The cast unboxes the stored value, so a missing or non-Integer "type" throws here.
        int type = (int) value.get("type");
        String gsonStr = (String) value.get("gson_str");
        if (type == 3) {// socket状态消息
            // Parse errors on this path are not caught, unlike the other types.
            HASocketStatusMessage haSocketStatusMessage = new Gson().fromJson(gsonStr, HASocketStatusMessage.class);
            ConnectStatusEvent haMessageHotUpdateEvent = new ConnectStatusEvent(haSocketStatusMessage.getConnectStatus());
            SystemEventPoster.postEvent(haMessageHotUpdateEvent);
            // A connect status of 1 is logged as connected; any other value is logged as
            // disconnected.
            if (haSocketStatusMessage.getConnectStatus() == 1) {
                log.log((Object) "SOCKET_STATUS_MSG:CONNECTED");
            } else {
                log.log((Object) "SOCKET_STATUS_MSG:DISCONNECTD");
            }
            return uri;
        }
        if (type == 1) {//热修复处理
            try {
                HAHotUpdateMessage haHotUpdateMessage = new Gson().fromJson(gsonStr, HAHotUpdateMessage.class);
                HotUpdateEvent haMessageHotUpdateEvent = new HotUpdateEvent(haHotUpdateMessage);
                SystemEventPoster.postEvent(haMessageHotUpdateEvent);
                log.log((Object) ("HOT_UPDATE getPatch_data:" + haHotUpdateMessage.getPatch_data()));
            } catch (Exception e) {
                return uri;
            }
            return uri;
        } else if (type == 4) {// 通知消息
            try {
                HANoticeMessage haNoticeMessage = new Gson().fromJson(gsonStr, HANoticeMessage.class);
                if (haNoticeMessage != null) {
                    log.log((Object) ("haNoticeMessage getMsgType:" + haNoticeMessage.getMsgType()));
                }

                // Only notices whose msgType is 1 are posted as events; others are just logged.
                if (haNoticeMessage != null && haNoticeMessage.getMsgType() == 1) {
                    NoticeEvent haMessageNoticeMsgEvent = new NoticeEvent(haNoticeMessage);
                    SystemEventPoster.postEvent(haMessageNoticeMsgEvent);
                }
            } catch (Exception e) {
                return uri;
            }

        } else {
            // Reached for type 2 and any unlisted type; the message is stored before any parsing,
            // so it stays saved even if parsing below fails.
            HATransforBean transforBean = new HATransforBean();
            transforBean.setGsonString(gsonStr);
            transforBean.setType(type);
            // Tags the message with the current user, and 0 marks it unread.
            transforBean.setUserId(UserManager.getInstance().getUserId());
            transforBean.setReaded(0);//0未读
            newElement(transforBean);
        }
        // After storing, a common message is also posted as an event; a parse failure just returns
        // the uri.
        if (type == 2) {// 普通消息
            try {
                HACommonMessage haCommonMessage = new Gson().fromJson(gsonStr, HACommonMessage.class);
                CommonMessageEvent haMessageCommonEvent = new CommonMessageEvent(haCommonMessage);
                SystemEventPoster.postEvent(haMessageCommonEvent);
                log.log((Object) ("COMMON_MSG getTitle:" + haCommonMessage.getTitle()));
            } catch (Exception e) {
                return uri;
            }
        }
        // Every path returns the caller's uri unchanged.
        return uri;
    }


    public void updateElement(HATransforBean transforBean) {
        DBHelperFactory.getMessageTable().replace(transforBean);
    }

    public List<HATransforBean> listMsgs() {
        List<HATransforBean> list = DBHelperFactory.getMessageTable().getLatestMsg();
        if (list != null && !list.isEmpty()) {
            // 有最新消息显示
            HATransforBean transforBean = list.get(0);
            // 查询比最新一条消息新的消息的个数
            msgCount = DBHelperFactory.getMessageTable().getMsgCountSince(transforBean);
        } else {
            // An empty result resets the count so getMsgCount does not report a stale number.
            msgCount = 0;
        }
        return list;
    }


    public List<HATransforBean> loadMoreMsgs(HATransforBean transforBean) {
        List<HATransforBean> list = DBHelperFactory.getMessageTable().getMsgByLastBean(transforBean);
        return list;
    }

    /**
     * 返回新来的消息数
     */
    public int getMsgCount() {
        // Holds the value from the last listMsgs call, or 0 if it was never called.
        return msgCount;
    }

    /**
     * 返回未读消息总数
     */
    public int getNewComingMsgNum() {
        return DBHelperFactory.getMessageTable().getUnreadCount();
    }


}
