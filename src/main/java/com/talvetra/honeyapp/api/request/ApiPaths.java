/*
 * Holds the server endpoint paths the client calls as string constants, plus one registry set.
 * Each path is relative to the API host and begins with a slash. When the class first loads, a
 * static initializer copies the constants into VALID_PATHS, and getValidPaths hands that set to
 * callers.
 */
package com.talvetra.honeyapp.api.request;

import java.util.HashSet;
import java.util.Set;

public class ApiPaths {
    /**
     * Every path here is a compile-time constant, so Java copies its text into each class that
     * reads it; after changing a value, recompile those callers or they keep the old string.
     */
    public static final String APP_CONFIG = "/config/app/get";
    public static final String POSTER_LISTS = "/config/poster/lists";
    public static final String EFFECT_FILTER_TYPE ="/effect/filter/type";
    public static final String EFFECT_STICKER_LISTS ="/effect/sticker/lists";
    public static final String EFFECT_CLIP_STYLE ="/effect/clip/style";
    public static final String EFFECT_SHOT_LISTS ="/effect/shot/lists";
    public static final String POI_FETCH = "/poi/index/fetch";
    public static final String AUDIO_RECOGNIZE = "/audio/recognize/get";
    public static final String UPLOAD_PHOTO_INDEX ="/upload/photo/index";
    public static final String UPLOAD_PHOTO_ALBUM ="/upload/photo/album";
    public static final String UPLOAD_VIDEO_INDEX = "/upload/video/index";
    public static final String UPLOAD_AUDIO_SEGMENT ="/upload/audio/segment";
    public static final String UPLOAD_VIDEO_COVER = "/upload/video/cover";

    /** 视频发布 */
    public static final String VIDEO_PUBLISH_SEND = "/video/publish/send";
    /**
     * Segments keep the server's own spelling, such as the run-together setprivatestatus here and
     * the snake_case names under /account/login, so new constants must match them character for
     * character.
     */
    public static final String VIDEO_PUBLISH_SET_PRIVATE = "/video/publish/setprivatestatus";
    public static final String VIDEO_PUBLISH_REMOVE = "/video/publish/remove";

    /**
     * Paths follow a three-segment shape; HOME_DISCOVER, for example, splits into home, discover
     * and index.
     */
    public static final String HOME_DISCOVER = "/home/discover/index";
    public static final String HOME_SUBSCRIBE = "/home/subscribe/index";

    /** 视频评论 */
    public static final String VIDEO_COMMENT_LISTS = "/video/comment/lists";
    public static final String VIDEO_COMMENT_PUB = "/video/comment/pub";
    public static final String VIDEO_COMMENT_DELETE = "/video/comment/del";

    /** 喜好 */
    public static final String VIDEO_LIKE_ITEMS = "/video/like/items";
    public static final String VIDEO_LIKE_SET = "/video/like/set";

    /** 用户视频 */
    public static final String USER_VIDEO_TIMELINE = "/user/video/timeline";
    /**
     * VIDEO_TAG_UPLOAD and VIDEO_ADDRESS are grouped with the user video paths but live under the
     * /video/ prefix; placement in this file carries no meaning, only the string does.
     */
    public static final String VIDEO_TAG_UPLOAD = "/video/tag/upload";
    public static final String VIDEO_ADDRESS = "/video/address/get";
    /** 用户相关主页 */
    public static final String PROFILE_MY = "/user/profile/my";
    public static final String USER_VIDEO_MY = "/user/video/my";
    public static final String PROFILE_INDEX = "/user/profile/index";
    public static final String USER_VIDEO_REMOTE = "/user/video/remote";
    /**
     * Both search paths sit under /user/search rather than under a search prefix of their own.
     */
    public static final String SEARCH_RECOMMEND = "/user/search/recommend";
    public static final String SEARCH_INDEX = "/user/search/index";

    /**   注册   */
    public static final String CAPTCHA_GEETEST_PRE = "/captcha/geetest/pre";
    /**
     * QQ and Weibo sign-up and login use camelCase segments under /account/thirdparty, while the
     * Weixin pair below uses /account/login with snake_case, so the three providers do not share
     * one path pattern.
     */
    public static final String QQ_REG_STATUS = "/account/thirdparty/qqRegStatus";
    public static final String QQ_REG = "/account/thirdparty/qqReg";
    public static final String QQ_LOGIN = "/account/thirdparty/qqLogin";
    public static final String WEIBO_REG_STATUS = "/account/thirdparty/weiboRegStatus";
    public static final String WEIBO_REG = "/account/thirdparty/weiboReg";
    public static final String WEIBO_LOGIN = "/account/thirdparty/weiboLogin";
    public static final String WEIXIN_REG_STATUS = "/account/login/wregister_status";
    public static final String WEIXIN_REG = "/account/login/weixin_register";
    public static final String LOGIN_WEIXIN = "/account/login/login_weixin";
    public static final String LOGIN_MOMO = "/account/login/login_momo";
    public static final String LOGIN_SMS = "/account/login/login_sms";
    /**
     * LOGIN_MITOKEN_ALT and LOGIN_MITOKEN hold the same string; they compare equal, so VALID_PATHS
     * keeps a single entry for both, and editing one constant does not change the other.
     */
    public static final String LOGIN_MITOKEN_ALT = "/account/login/mitoken";
    public static final String LOGIN_MITOKEN = "/account/login/mitoken";
    public static final String LOGIN_PHONE = "/account/login/login_phone";
    public static final String LOGOUT_DEVICE = "/account/logout/device";
    /**
     * Registration paths live under /account/reg, apart from the /account/login group;
     * REG_VERIFY_CODE is the only one with an underscore.
     */
    public static final String REG_CREATE ="/account/reg/create";
    public static final String REG_GET_CODE ="/account/reg/getcode";
    public static final String REG_SMS ="/account/reg/sms";
    public static final String REG_VERIFY_CODE ="/account/reg/verify_code";

    //bind
    public static final String BIND_MOMO = "/account/bind/bindmomo";
    /**
     * All bind paths share /account/bind; each of momo, phone and weixin has a bind, a change and
     * a remove path, plus one token-based bind.
     */
    public static final String BIND_CHANGE_MOMO = "/account/bind/changemomo";
    public static final String BIND_CHANGE_PHONE ="/account/bind/changephone";
    public static final String BIND_PHONE = "/account/bind/bindphone";
    public static final String BIND_WITH_TOKEN = "/account/bind/bindwithtoken";
    public static final String BIND_REMOVE_PHONE = "/account/bind/removephone";
    public static final String BIND_CHANGE_WEIXIN = "/account/bind/changeweixin";
    public static final String BIND_REMOVE_WEIXIN = "/account/bind/removeweixin";
    public static final String BIND_REMOVE_MOMO = "/account/bind/removemomo";
    public static final String BIND_WEIXIN = "/account/bind/bindweixin";

    /**
     * Logging paths under /log; the open log comes in authorized and guest variants.
     */
    public static final String LOG_OPEN_AUTHORIZED = "/log/open/authorized";
    public static final String LOG_OPEN_GUEST = "/log/open/guest";
    public static final String LOG_CLIENT_PERFORMANCE ="/log/client/performance";

    /**   检查更新   */
    public static final String DOWNLOAD_PATCH = "/download/patch/index";
    /** 分享 */
    public static final String SHARE_WEIXIN_INVITE = "/share/weixin/invite";
    public static final String SHARE_VIDEO_INDEX = "/share/video/index";

    //contacts
    public static final String CONTACTS_UPLOAD ="/contacts/deal/upload";
    public static final String CONTACTS_RELATION = "/contacts/deal/relation";
    public static final String CONTACTS_INVITE ="/contacts/deal/invite";

    public static final String MUSIC_RECOMMEND_CUT = "/music/recommend/cut";
    public static final String MUSIC_RECOMMEND_INDEX = "/music/recommend/index";
    public static final String MUSIC_SEARCH_KEYWORD = "/music/search/keyword";
    public static final String MUSIC_SEARCH_LOCATION = "/music/search/location";

    /**
     * VIDEO_PROFILE is under /video/ even though it sits among the user profile and relation
     * paths.
     */
    public static final String VIDEO_PROFILE = "/video/profile/get";
    public static final String PROFILE_UPDATE = "/user/profile/update";
    public static final String PROFILE_SETTING = "/user/profile/setting";
    /**
     * Relation paths cover listing, follow, unfollow, remove, block, unblock and the block list,
     * all under /user/relation.
     */
    public static final String RELATION_LIST = "/user/relation/relations";
    public static final String RELATION_FOLLOW = "/user/relation/follow";
    public static final String RELATION_UNFOLLOW = "/user/relation/unfollow";
    public static final String RELATION_REMOVE = "/user/relation/remove";
    public static final String RELATION_BLOCK = "/user/relation/block";
    public static final String RELATION_UNBLOCK = "/user/relation/unblock";
    public static final String RELATION_BLOCKS = "/user/relation/blocks";

    public static final String REPORT_USER = "/user/report/user";
    public static final String REPORT_VIDEO = "/user/report/video";

    /**
     * Neither of these two constants is added to VALID_PATHS, unlike every path constant declared
     * above.
     */
    public static final String EMPTY_PATH_1 = "";
    public static final String EMPTY_PATH_2 = "";


    /**
     * Returns the backing set itself, not a copy or an unmodifiable view, so any add or remove by
     * a caller changes what every later caller sees.
     */
    public static Set<String> getValidPaths() {
        return VALID_PATHS;
    }

    /**
     * Static initializers run in text order, and the block below names this field directly, so the
     * declaration must stay above the block; Java rejects such a forward reference at compile
     * time.
     */
    private static final Set<String> VALID_PATHS = new HashSet<>();
    static {
        // Registration order is irrelevant, since a HashSet ignores duplicates and has no defined
        // iteration order; a new path constant is not in the set until it is added here.
        VALID_PATHS.add(REG_CREATE);
        VALID_PATHS.add(QQ_REG_STATUS);
        VALID_PATHS.add(QQ_REG);
        VALID_PATHS.add(QQ_LOGIN);
        VALID_PATHS.add(WEIBO_REG_STATUS);
        VALID_PATHS.add(WEIBO_REG);
        VALID_PATHS.add(WEIBO_LOGIN);
        VALID_PATHS.add(WEIXIN_REG_STATUS);
        VALID_PATHS.add(WEIXIN_REG);
        VALID_PATHS.add(LOGIN_WEIXIN);
        VALID_PATHS.add(LOGIN_MOMO);
        VALID_PATHS.add(LOGIN_PHONE);
        VALID_PATHS.add(REG_GET_CODE);
        VALID_PATHS.add(REG_VERIFY_CODE);

        VALID_PATHS.add(HOME_DISCOVER);
        VALID_PATHS.add(PROFILE_MY);
        VALID_PATHS.add(USER_VIDEO_MY);
        VALID_PATHS.add(PROFILE_INDEX);
        VALID_PATHS.add(USER_VIDEO_REMOTE);
        VALID_PATHS.add(DOWNLOAD_PATCH);

        VALID_PATHS.add(MUSIC_RECOMMEND_INDEX);
        VALID_PATHS.add(MUSIC_SEARCH_KEYWORD);
        VALID_PATHS.add(MUSIC_SEARCH_LOCATION);
        VALID_PATHS.add(VIDEO_TAG_UPLOAD);
        VALID_PATHS.add(POI_FETCH);

        VALID_PATHS.add(UPLOAD_VIDEO_INDEX);
        VALID_PATHS.add(VIDEO_PUBLISH_SEND);
        VALID_PATHS.add(VIDEO_COMMENT_LISTS);
        VALID_PATHS.add(VIDEO_COMMENT_PUB);
        VALID_PATHS.add(APP_CONFIG);
        VALID_PATHS.add(VIDEO_LIKE_SET);


        // By the end of this block every path constant from APP_CONFIG through REPORT_USER is in
        // the set, registered in an order unrelated to the declarations.
        VALID_PATHS.add(RELATION_BLOCKS);
        VALID_PATHS.add(RELATION_UNBLOCK);
        VALID_PATHS.add(RELATION_FOLLOW);
        VALID_PATHS.add(RELATION_UNFOLLOW);
        VALID_PATHS.add(RELATION_LIST);
        VALID_PATHS.add(RELATION_BLOCK);
        VALID_PATHS.add(AUDIO_RECOGNIZE);
        VALID_PATHS.add(UPLOAD_AUDIO_SEGMENT);
        VALID_PATHS.add(EFFECT_STICKER_LISTS);
        VALID_PATHS.add(REPORT_VIDEO);
        VALID_PATHS.add(SHARE_VIDEO_INDEX);
        VALID_PATHS.add(VIDEO_PROFILE);
        VALID_PATHS.add(UPLOAD_PHOTO_INDEX);
        VALID_PATHS.add(UPLOAD_PHOTO_ALBUM);
        VALID_PATHS.add(LOGOUT_DEVICE);
        VALID_PATHS.add(PROFILE_UPDATE);
        VALID_PATHS.add(UPLOAD_VIDEO_COVER);
        VALID_PATHS.add(HOME_SUBSCRIBE);
        VALID_PATHS.add(VIDEO_ADDRESS);
        VALID_PATHS.add(VIDEO_PUBLISH_SET_PRIVATE);
        VALID_PATHS.add(VIDEO_PUBLISH_REMOVE);
        VALID_PATHS.add(SEARCH_INDEX);
        VALID_PATHS.add(VIDEO_LIKE_ITEMS);
        VALID_PATHS.add(BIND_CHANGE_WEIXIN);
        VALID_PATHS.add(BIND_REMOVE_WEIXIN);
        VALID_PATHS.add(BIND_MOMO);
        VALID_PATHS.add(BIND_REMOVE_MOMO);
        VALID_PATHS.add(BIND_CHANGE_PHONE);
        VALID_PATHS.add(BIND_PHONE);
        VALID_PATHS.add(BIND_WEIXIN);
        VALID_PATHS.add(BIND_CHANGE_MOMO);
        VALID_PATHS.add(MUSIC_RECOMMEND_CUT);
        VALID_PATHS.add(SHARE_WEIXIN_INVITE);
        VALID_PATHS.add(CONTACTS_UPLOAD);
        VALID_PATHS.add(CONTACTS_RELATION);
        VALID_PATHS.add(CONTACTS_INVITE);
        VALID_PATHS.add(REPORT_USER);
        // This pair adds the same string twice and so contributes one entry, not two.
        VALID_PATHS.add(LOGIN_MITOKEN_ALT);
        VALID_PATHS.add(LOGIN_MITOKEN);
        VALID_PATHS.add(USER_VIDEO_TIMELINE);
        VALID_PATHS.add(LOG_OPEN_AUTHORIZED);
        VALID_PATHS.add(LOG_OPEN_GUEST);
        VALID_PATHS.add(LOG_CLIENT_PERFORMANCE);
        VALID_PATHS.add(EFFECT_CLIP_STYLE);
        VALID_PATHS.add(PROFILE_SETTING);
        VALID_PATHS.add(EFFECT_SHOT_LISTS);
        VALID_PATHS.add(EFFECT_FILTER_TYPE);
        VALID_PATHS.add(RELATION_REMOVE);
        VALID_PATHS.add(VIDEO_COMMENT_DELETE);

        VALID_PATHS.add(CAPTCHA_GEETEST_PRE);
        VALID_PATHS.add(REG_SMS);
        VALID_PATHS.add(LOGIN_SMS);
        VALID_PATHS.add(BIND_WITH_TOKEN);
        VALID_PATHS.add(BIND_REMOVE_PHONE);
        VALID_PATHS.add(SEARCH_RECOMMEND);
        VALID_PATHS.add(POSTER_LISTS);
    }
}
