/*
 * Names exchanged with the IM provider's call() interface, grouped by handler: a group's HANDLER
 * is a method name, and its other members are keys or action names. In this document IMProvider
 * dispatches only five of them: the HANDLER of IMGlobalMessageKeys, IMServerKeys, IMGlobalSetKeys
 * and LocationServerKeys, plus IM_LOGOUT. Any other method name reaching it gets a null reply.
 * Keys are case-sensitive strings, so groups that look alike must not swap constants.
 */
package com.talvetra.molive.data.message;

public interface IMConstants {
    /**
     * Reply key set by IMProvider.call(): true once a global-message or global-set bundle is
     * queued, false when no user id is available.
     */
    String HAS_VALID_RETURN = "has_valid_return";
    /**
     * The literal four-letter string "null", not a Java null; BundleRouter passes it as the call()
     * argument, which IMProvider does not read.
     */
    String NULL_VALUE = "null";

    /**
     * Its HANDLER maps to dispatch type 3. FEED_COMMENT and UNREAD_COUNT carry the same strings as
     * in IMServerKeys, so a bundle alone does not tell the two groups apart.
     */
    interface LocationServerKeys {
        String HANDLER = "LocationServerHandler";
        String FEED_COMMENT = "feedComment";
        String UNREAD_COUNT = "unreadCount";
    }

    /**
     * Calling with this HANDLER makes IMProvider bind the IM service; it reads nothing from the
     * bundle.
     */
    interface IMServerKeys {
        String HANDLER = "IMServerHandler";
        String FEED_COMMENT = "feedComment";
        String UNREAD_COUNT = "unreadCount";
    }

    interface DebugUserInfoKeys {
        String HANDLER = "DebugUserInfo";
        String MOMO_ID = "momoid";
    }

    /**
     * MSG_BUNDLE and MSG_ACTION hold the same strings here and in NotificationReceiverKeys.
     */
    interface MessageTaskKeys {
        String HANDLER = "MessageTask_MessageTask";
        String MESSAGE = "message";
        String UPDATE_STATUS_ACTION = "MessageTask_Action_update_status";
        String MSG_BUNDLE = "msgBundle";
        String MSG_ACTION = "msgAction";
    }

    interface NotificationReceiverKeys {
        String HANDLER = "NotificationReceiver";
        String MSG_BUNDLE = "msgBundle";
        String MSG_ACTION = "msgAction";
    }

    interface StoreFeedKeys {
        String HANDLER = "StoreFeedHandler";
        String NEW_COMMENT = "newComment";
    }

    /**
     * This group has no HANDLER; it only names actions and their keys.
     */
    interface FriendDiscoverUnreadKeys {
        String SAVE_DYNAMIC_UNREAD_COUNT_ACTION = "Action_saveEventDynamicUnreadCount";
        String SAVE_FEED_COMMENT_UNREAD_COUNT_ACTION = "Action_saveEventFeedComentUnreadCount";
        String PUT_DISCOVER_UNREAD_EXTRA_ACTION = "Action_putDiscoverUnreadExtra";
        String UNREAD_DYNAMICS = "unreadDynamics";
        String UNREAD_COMMENTS = "unreadComents";
        String DISCOVER_UNREAD_EXTRA = "discoverUnreadExtra";
        String EXTRA_BUNDLE = "extraBundle";
    }

    /**
     * Action names here carry the handler's name as a prefix, e.g.
     * FriendDiscoverNoticeHandler_Action_addNotice for ADD_NOTICE_ACTION.
     */
    interface FriendDiscoverNoticeActionKeys {
        String CHECK_NOTICE_EXIST_ACTION = "FriendDiscoverNoticeHandler_Action_checkNoticeExist";
        String ADD_NOTICE_ACTION = "FriendDiscoverNoticeHandler_Action_addNotice";
        String PUT_SESSION_UNREAD_EXTRA_ACTION = "FriendDiscoverNoticeHandler_Action_putSessionUnreadExtra";

        String ID = "id";
        String IS_NOTICE_EXIST = "isNoticeExist";
        String FRIEND_DISTANCE_NOTICE = "friendDistanceNotice";
        String SESSION_UNREAD_EXTRA = "sessionUnreadExtra";
        String EXTRA_BUNDLE = "extraBundle";
    }

    interface FriendDiscoverNoticeKeys {
        String HANDLER = "FriendDiscoverNoticeHandler";
        String GROUP_ID = "groupId";
        String UNREAD_COUNT = "unreadCount";
    }

    interface RecommendContactKeys {
        String HANDLER = "RecommendContactHandler";
        String BODY_STRING = "bodyString";
        String UNREAD_COUNT = "unreadCount";
    }

    interface IMJChatPresentKeys {
        String HANDLER = "IMJChatPresentHandler";
        String REMOTE_ID = "remoteId";
    }

    interface IMJGotoSessionKeys {
        String HANDLER = "IMJGotoSessionHandler";
        String RESULT_BUNDLE = "resultBundle";
        String STAY_NOTIFICATION_BAR = "StayNotificationBar";
        String TITLE = "title";
        String TEXT = "text";
        String ICON = "icon";
        String ACTION = "action";
        String PACKET_ID = "packetId";
        String UNREAD_COUNT = "unreadCount";
        String SESSION_ID = "sessionid";
    }

    /**
     * Two distinct method names, HANDLER and HANDLER_B, share the same keys.
     */
    interface MessageStatusKeys {
        String HANDLER = "MessageStatusHandler";
        String HANDLER_B = "MessageStatusHandler_B";
        String FROM = "from";
        String MSG_IDS = "msgIds";
    }

    interface FeedActionKeys {
        String HANDLER = "FeedActionHandler";
        String FEED_COMMENT = "feedComment";
        String UNREAD_COUNT = "unreadCount";
    }

    interface FeedLikeKeys {
        String HANDLER = "FeedLikeHandler";
        String FEED_LIKE_NOTICE = "feedLikeNotice";
        String UNREAD_COUNT = "unreadCount";
    }

    interface FeedHandlerKeys {
        String SAVE_FEED_UNREAD_COUNT_ACTION = "FeedHandler_Action_saveFeedUnreadCount";
        String SAVE_LAST_FEED_CONTENT_ACTION = "FeedHandler_Action_saveLastFeedContent";
        String UNREAD_COUNT = "unreadCount";
        String FEED_CONTENT = "feedContent";
    }

    /**
     * GROUP_ID here is "groupId", while GEventKeys.GROUP_ID is "GroupId"; since keys match
     * case-sensitively, the two are not interchangeable.
     */
    interface GroupNoticeKeys {
        String HANDLER = "GroupNoticeHandler";
        String ACTIONS = "actions";
        String TEXT = "text";
        String TEXT_V2 = "textV2";
        String TYPE = "type";
        String NAME_SPACE = "nameSpace";
        String REMOTE_ID = "remoteId";
        String PACKET = "packet";
        String GROUP_ID = "groupId";
        String ID = "id";
        String STATUS_BAR_TYPE = "StatusBarType";
        String GROUP_ACTION = "GroupAction";
    }

    interface GEventKeys {
        String HANDLER = "GEventHandler";
        String ROLE = "role";
        String STATUS = "status";
        String EVENT = "event";
        String GROUP_ID = "GroupId";
    }

    interface DiscussEventKeys {
        String HANDLER = "DiscussEventHandler";
        String EVENT = "Event";
        String USER_ID = "UserId";
        String DISCUSS_NAME = "DiscussName";
        String DISCUSS_ID = "DiscussID";
    }

    interface RelationKeys {
        String HANDLER = "RelationHandler";
        String REMOTE_ID = "remoteId";
        String EVENT = "Event";
        String RELATION = "relation";
        String NEW_FANS_COUNT = "newFansCount";
        String TOTAL_COUNT = "totalCount";
        String MOMO_ID = "momoId";
    }

    /**
     * Keys match StoreMsgDistanceKeys value for value; only the HANDLER name differs.
     */
    interface MessageDistanceKeys {
        String HANDLER = "MessageDistanceHandler";
        String REMOTE_ID = "RemoteId";
        String MSG_ID = "MsgId";
        String DISTANCE = "Distance";
        String DISTANCE_TIME = "DistanceTime";
        String TIME = "Time";
    }

    interface StoreMsgDistanceKeys {
        String HANDLER = "StoreMsgDistanceHandler";
        String REMOTE_ID = "RemoteId";
        String MSG_ID = "MsgId";
        String DISTANCE = "Distance";
        String DISTANCE_TIME = "DistanceTime";
        String TIME = "Time";
    }

    interface StorePassKeys {
        String HANDLER = "StorePassHandler";
        String STORE_ID = "storeId";

    }

    interface HiSourceKeys {
        String HANDLER = "HiSourceHandler";
        String REMOTE_ID = "remoteId";
        String SOURCE_TEXT = "sourceText";
        String STYLE = "style";

    }

    interface WebAppKeys {
        String HANDLER = "WebAppHandler";
        String WEB_APPS = "WebApps";
    }

    interface DeleteFeedLikeKeys {
        String HANDLER = "DeleteFeedLikeHandler";
        String FEED_ID = "feedId";
        String REMOTE_ID = "remoteId";
    }

    interface DeleteFeedCommentKeys {
        String HANDLER = "DeleteFeedCommentHandler";
        String COMMENT_ID = "commentId";

    }

    interface SendTaskDispatcherKeys {
        String GET_ALL_ACTION = "SendTaskDispather_Action_getAll";
        String TODO_LIST = "todoList";
    }

    /**
     * PACKET_ID is the same string as IMJGotoSessionKeys.PACKET_ID.
     */
    interface ReadedTaskKeys {
        String DELETE_ACTION = "ReadedTask_Action_delete";
        String PACKET_ID = "packetId";
    }

    interface XServiceCheckKeys {
        String UPDATE_SEND_FAILED_ACTION = "XServiceCheck_update_sendFailed";
    }

    interface ActionKeys {
        String ACTION = "Action";
        String JSON_STR = "jsonStr";
        String RID = "rid";
    }

    /**
     * Dispatched as type 4: the bundle goes to GlobalSetProcessor on the dispatcher thread, and
     * the reply reports HAS_VALID_RETURN true.
     */
    interface IMGlobalSetKeys {
        String HANDLER = "IMGlobalSetProcessor";
    }

    /**
     * HANDLER is dispatch type 0: the bundle is handed to IMGlobalMessageProcessor with a true
     * HAS_VALID_RETURN reply. IM_LOGOUT is type 1: it calls UserManager.onLogout with the code and
     * text read under IMProvider's logout keys, and replies null.
     */
    interface IMGlobalMessageKeys {
        String HANDLER = "IMGlobalMessageProcessor";

        String IM_LOGOUT = "IMLOGOUT";

        /**
         * Action names prefixed with NewMessageHandler, together with related key names.
         */
        String IS_LOCAL_HI_MSG_ACTION = "NewMessageHandler_Action_isLocalHiMsg";
        String EXIST_ACTION = "NewMessageHandler_Action_exist";
        String MSGS = "msgs";
        String PACKET = "packet";
        String IS_LOCAL_HI_MSG = "isLocalHiMsg";
        String IS_EXIST = "isExist";


        /**
         * Key names for per-category unread counts, including an all-session entry.
         */
        String CHAT_MESSAGE_UNREAD = "chatMessageUnread";
        String GROUP_MESSAGE_UNREAD = "groupMessageUnread";
        String GROUP_NOTICE_UNREAD = "groupNoticeUnread";
        String CHATROOM_MESSAGE_UNREAD = "chatroomMessageUnread";
        String FEED_UNREADED = "feedUnreaded";
        String GOTO_SESSION_UNREAD = "gotoSessionUnread";
        String DIS_UNREAD = "disUnread";
        String COMMERCE_UNREAD = "commerceUnread";
        String ALL_SESSION_UNREADED = "allSessionUnreaded";


    }
}
