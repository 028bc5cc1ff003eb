/*
 * Collects the wire vocabulary as interface constants, which are implicitly public static final:
 * short JSON field names, action values such as "get", "ret", "pi", "po" and "msgst" that the
 * packet classes set, ASCII control characters and a few literals. Packets refer to these by name,
 * so changing a value changes what goes over the wire.
 */
package com.talvetra.honeyapp.foundation.imjson.client.protocol;

/**
 * 协议字段
 */
public interface ProtocolKeys {

    String PAYLOAD = "p";
    String SESSION_ID = "sessionid";
    String SID = "sid"; // session id
    String VERSION = "v";

    // protocol keys
    String AUTH = "auth";
    String USER_ID = "uid";
    String ACCESS_POINT = "ap";
    String CLIENT_PLATFORM = "cp";
    String EVENT_TYPE = "etype";
    String EVENT_TIME = "et";
    String EVENT_KEY = "ek";
    /**
     * GetResultPacket reads ec and em from a reply to build a CodedException.
     */
    String ERROR_CODE = "ec";
    String ERROR_MESSAGE = "em";
    /**
     * Holds a comma-separated namespace list in get requests and replies.
     */
    String NAMESPACE = "ns";
    String SET_OP = "set";
    /**
     * GET_OP and RET_OP equal the literal actions set by GetResultPacket and FeedbackPacket.
     */
    String GET_OP = "get";
    String RET_OP = "ret";
    String PACKET_SECURITY = "psc";
    String ONLINE = "online";
    String OFFLINE = "offline";
    String MSG = "msg";
    String DEVICE_MSG = "dmsg";
    String SNAPSHOT = "snap";
    String GROUP_MSG = "gmsg";
    String GROUP_ID = "groupid";
    String HISTORY_MSG = "hismsg";
    String READ = "read";
    String TYPE = "type";
    String SUB_TYPE = "stype";
    String CONTACTS = "contacts";
    String WILDCARD = "*";
    String LEVEL = "lv";
    String LEVELS = "lvs";
    String LIMIT_TIME = "lt";
    String MSG_ACK = "msg-ack";
    String REMAIN = "remain";
    String MSG_FIN = "msg-fin";
    String MSG_PUSH = "msg-psh";
    String MSG_SYNC = "msg-syn";
    String NUMBER = "n";
    String NET = "net";
    String THUMBS = "thumbs";
    String SHOW_THUMBS = "showThumbs";
    String STAR_THUMBS = "starThumbs";
    String BUY_TIMES = "buyTimes";
    String IMAGE = "img";
    String SIZE = "size";
    String FOR = "for";
    String STAR_ID = "starid";
    String STYLE = "style";
    String NICK = "nick";
    String PRODUCT_ID = "productId";
    String ROLE = "role";
    String GUEST = "guest";
    String CHAT_MSG = "cmsg";
    String REPLY_MSG = "rmsg";
    String SYSTEM_MSG = "smsg";
    String NOTIFY_TYPE = "nt";
    String NOTIFY_TYPE_V2 = "ntv2";
    /**
     * MsgStatePacket writes a JSON array of ids under this key, with STATE and UNREAD alongside.
     */
    String MSG_ID = "msgid";
    String FROM = "fr";
    String TO = "to";
    String TEXT = "text";
    String AT = "at";
    String AT_TEXT = "attext";
    String TEXT_V2 = "textv2";
    String TIME = "t";
    /**
     * Equal to the actions that PingPacket and PongPacket set.
     */
    String PING_DATA = "pi";
    String PONG_DATA = "po";
    String USER_VERSION = "uver";
    String CFLAG = "cflag";
    String STATE = "st";
    String UNREAD = "unread";
    /**
     * Action value of MsgStatePacket.
     */
    String MSG_STATE = "msgst";
    String GROUP_MSG_STATE = "gmsgst";
    String DEVICE_MSG_STATE = "dmsgst";
    String SYSTEM_MSG_STATE = "smsgst";
    String REPLY_MSG_STATE = "rmsgst";
    String IS_STROKE = "isStroke";
    String GOTO = "goto";
    String BODY = "body";
    /**
     * Same value "em" as ERROR_MESSAGE, so both names read and write the same field.
     */
    String EM = "em";
    String FORTUNE = "fortune";
    String X_EFFECT = "xeffect";
    String MSG_TYPE = "mt";
    String FORTUNE_MSG = "fmsg";
    String COMMENT_MSG = "commentMsg";
    String PRAISE_MSG = "praiseMsg";
    String UP = "up";
    String SIGN = "sign";
    String COMMON_MSG = "common-msg";
    String CHARM = "charm";
    String LABELS = "labels";
    String GTAG = "gtag";
    String HIT_NUM = "hit_num";
    String IS_SYS_MSG = "is_sys_msg";
    String IS_SHOW_COLON = "is_show_colon";
    String ACTIONS = "actions";
    String ACTION_TITLE = "action_title";
    String TEXT_COLOR = "text_color";
    String TITLE = "title";
    String TITLE_COLOR = "title_color";
    String COUNT = "count";
    String BACKGROUND_IMG = "backgroundImg";
    /**
     * Differs from TEXT_COLOR, "text_color", only in spelling style, so the two are distinct
     * fields.
     */
    String TEXT_COLOR_ALT = "textColor";

    // control chars
    char CHAR_SOH = (char) 1;
    /**
     * Values are the ASCII control codes of the same names, e.g. CR is 13 and LF is 10.
     */
    char CHAR_STX = (char) 2;
    char CHAR_ETX = (char) 3;
    char CHAR_EOT = (char) 4;
    char CHAR_ENQ = (char) 5;
    char CHAR_CR = (char) 13;
    char CHAR_LF = (char) 10;
    char CHAR_RS = (char) 30;

    // alternative char values
    char CHAR_STX_ALT = (char) 2;
    /**
     * Like CHAR_STX_ALT, this holds the same code as its primary constant, here ETX, 3.
     */
    char CHAR_ETX_ALT = (char) 3;

    // literals
    String CHARSET_UTF8 = "UTF-8";
    int INTERVAL_SECONDS = 60;

    String SEPARATOR = "_";
    String ID_KEY = "id";
    String TIME_SUFFIX = "_t";

    /**
     * The three sauth names differ only by suffix, so each is a separate key on the wire.
     */
    String CONN = "conn";
    String DISCONN = "disconn";
    String SAUTH = "sauth";
    String SAUTH2 = "sauth2";
    String SAUTH3 = "sauth3";
    String PUBLIC_KEY = "pk";

    String USER = "u";
    String CONTENT_TYPE = "ct";
}
