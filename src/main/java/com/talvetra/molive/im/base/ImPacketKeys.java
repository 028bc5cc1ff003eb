/*
 * String constants for the field and action names carried in JSON packets, added to the keys
 * inherited from ProtocolKeys. Every member of an interface is implicitly public, static and
 * final, so each is a compile-time constant that code puts into packets or compares against by
 * exact, case-sensitive value. Several Java names differ from their values: a trailing 2 is
 * dropped on the wire, and underscores in a name can stand for a hyphen or vanish in the value, so
 * callers must go by the value, not the name.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.protocol.ProtocolKeys;

public interface ImPacketKeys extends ProtocolKeys {

    /**
     * STORE_DISTANCE's value has no underscore, "storedistance", even though the constant name has
     * one.
     */
    public String DISTANCE = "distance";
    public String STORE_DISTANCE = "storedistance";
    public String LAT = "lat";
    public String LNG = "lng";
    public String ACC = "acc";
    public String LOCTYPE = "loctype";
    public String LOCATER = "locater";
    public String LOC = "loc";

    public String NOREPLY = "noreply";
    public String GROUPS = "groups";

    public String GNOTICE = "gnotice";
    public String GNOTIFICATION = "gnotification";

    public String GEVENT = "gevent";
    public String DEVENT = "devent";

    public String JOINACCEPT = "joinaccept";
    public String KICKOUT = "kickout";
    public String RENAME = "rename";

    /**
     * ROLE2 is sent as plain "role"; the 2 is not part of the value, so reading a packet with
     * ROLE2 looks up the field "role".
     */
    public String ROLE2 = "role";
    public String ROLECHANGE = "rolechange";
    public String CREATEPASS = "createpass";
    public String CREATEPARTY = "createparty";

    public String ADMODIFY = "admodify";
    public String BAN = "ban";
    public String DEVICE = "device";

    public String UID = "uid";

    public String ROM = "rom";
    public String COLA = "cola";

    public String SMSG_DISTANCE = "smsg_distance";

    public String MYEVENTCOMMENTCOUNT = "myeventcommentcount";
    public String MYTIEBACOMMENTCOUNT = "mytiebacommentcount";
    public String STORECOMMENTCOUNT = "storecommentcount";

    /**
     * These values are hyphenated, e.g. FEED_NOTICE is "feed-notice"; a key written with an
     * underscore names a different field and never matches.
     */
    public String FEED_NOTICE = "feed-notice";
    public String STORE_NOTICE = "store-notice";
    public String EVENT_NOTICE = "event-notice";
    public String TIEBA_NOTICE = "tieba-notice";

    public String STORE_PASS = "store-pass";

    public String CREDIT_CHANGE = "credit-change";

    public String FEED = "feed";
    public String NEWFEED = "newfeed";
    public String NEWCOMMENT = "newcomment";

    public String MYTIEBAREPORTCOUNT = "mytiebareportcount";
    public String TIEBA_REPORT = "tieba-report";

    public String FRIENDFEEDCOUNT = "friendfeedcount";
    public String FRADAR_NOTICE = "fradar-notice";
    public String GRADAR_NOTICE = "gradar-notice";

    public String MYCOMMENTCOUNT = "mycommentcount";

    public String NEWNOTICE = "newnotice";
    /**
     * COUNT2 is sent as "count", without the suffix.
     */
    public String COUNT2 = "count";
    public String CONTACTS_NOTICE = "contacts-notice";
    public String MOMOCONTACTS_NOTICE = "momocontacts-notice";
    public String APPCONTACTS_NOTICE = "appcontacts-notice";

    public String GMNOTICE = "gmnotice";

    public String USERNAME = "username";
    public String NAME = "name";
    public String T = "t";
    public String BS = "bs";
    public String GID = "gid";
    public String DID = "did";
    public String PHONE = "phone";
    public String CLIENT_STATUS = "client_status";

    public String REMOTEID = "remoteid";

    /**
     * ACTIONS2 is "actions", and USER2 below is "user", following the same suffix rule as ROLE2.
     */
    public String ACTIONS2 = "actions";
    public String FOLLOW = "follow";
    public String UNFOLLOW = "unfollow";
    public String RELATION = "relation";
    public String NEWFOLLOWER = "newfollower";
    public String FOLLOWERCOUNT = "followercount";

    public String USER2 = "user";

    public String GROUP = "group";
    public String CHAT = "chat";
    public String GCHAT = "gchat";


    /**
     * STYLE2 is "style".
     */
    public String STYLE2 = "style";
    public String LIST = "list";

    public String HIDDEN = "hidden";
    public String GROUPROLE = "grouprole";
    public String DISCUSSROLE = "discussrole";
    public String DT = "dt";


    public String HIDDENMODE = "hiddenmode";

    public String EVENT = "event";

    public String EVENTFEEDCOUNT = "eventfeedcount";


    /**
     * Both re_ keys keep their underscore in the value, unlike the hyphenated notice keys.
     */
    public String RE_PHOTO = "re_photo";
    public String RE_ACTION = "re_action";

    public String NET_STATUS = "net_status";

    /**
     * Hyphenated values, like the notice keys above.
     */
    public String REFREE_CHANGE = "refree-change";
    public String WEBAPP_CHANGE = "webapp-change";

    /**
     * TITLE2 is sent as "title".
     */
    public String TITLE2 = "title";

    public String GZONE = "gzone";

    public String SNAPNOTICE = "snapnotice";
    public String SNAPGROUPNOTICE = "snapgroupnotice";
    public String SNAPDISCUSSNOTICE = "snapdiscussnotice";

    //推荐加好友
    public String RECOMMEND_CONTACTS = "recommend-contacts";

    public String GOTOCHAT = "gotochat";

    public String UT = "ut";
    public String STYPE = "stype";

    public String STOREID = "storeid";
    public String USERID = "userid";
    public String SNB = "snb";

    /**
     * These two values are camelCase, so a lower-cased comparison such as "delcomment" will not
     * match them.
     */
    public String DEL_COMMENT = "delComment";
    public String DEL_PRAISE = "delPraise";

    public String USERSTATE = "userstate";

    // 消息通知文本
    public String PUSHTEXT = "pushtext";
    public String NT = "nt";
    public String NTV2 = "ntv2";

    public String ICON = "icon";
    public String DATA = "data";
    public String SPECIAL_FRIEND = "special_friend";

    public String KICK = "kick";

    public String JOIN = "join";

    /**
     * Same hyphenated pattern as CONTACTS_NOTICE, with a different prefix on each value.
     */
    public String WBCONTACTS_NOTICE = "wbcontacts-notice";
    public String QQWBCONTACTS_NOTICE = "qqwbcontacts-notice";
    public String RRCONTACTS_NOTICE = "rrcontacts-notice";

    /**
     * Three keys per source, each value built from one shared prefix followed by uid, name or
     * photourl.
     */
    public String WEIBOUID = "weibouid";
    public String WEIBONAME = "weiboname";
    public String WEIBOPHOTOURL = "weibophotourl";

    public String QQWBUID = "qqwbuid";
    public String QQWBNAME = "qqwbname";
    public String QQWBPHOTOURL = "qqwbphotourl";

    public String RENRENUID = "renrenuid";
    public String RENRENNAME = "renrenname";
    public String RENRENPHOTOURL = "renrenphotourl";

    public String APP_ID = "appid";
    public String APPNAME = "appname";
    public String APPPHOTOURL = "appphotourl";

    public String ACTION = "action";
    public String PROFILE = "profile";

    /**
     * REVIVE_VIP is hyphenated, while LEVEL2 drops its suffix and is sent as "level".
     */
    public String REVIVE_VIP = "revive-vip";
    public String LEVEL2 = "level";
    public String EXPIRE = "expire";
    public String START = "start";
    public String REMAINDAY = "remainday";

    // 修正距离
    public String DEVIATION = "deviation";

    /**
     * RE_TITLE keeps its underscore, like the other re_ keys.
     */
    public String RE_TITLE = "re_title";
    public String SHOW = "show";

    public String CITY_CARD = "city_card";

    public String GREETTEXT = "greettext";
    public String TEXTV2 = "textv2";
    /**
     * DO_ACTION's value is camelCase "doAction", not "do_action".
     */
    public String DO_ACTION = "doAction";

    public String CBS = "cbs";

    /**
     * REAL_DISTANCE keeps its underscore, and NICK2 is sent as "nick".
     */
    public String REAL_DISTANCE = "real_distance";
    public String NICK2 = "nick";

}
