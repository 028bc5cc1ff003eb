/*
 * Names the literal string keys used for request parameters and related maps across the API layer.
 * As interface fields, each constant is implicitly public, static and final. Several pairs share
 * one value, so either name of such a pair produces the same key.
 */
package com.talvetra.honeyapp.api.request;

public interface ApiKeys {
    /**
     * The constant's value, not its name, is what gets used as the key, so renaming a constant is
     * harmless while changing a string changes the key.
     */
    String LOC_TYPE_KEY = "loctype";
    String MOLIVE_UID = "molive_uid";
    String BASE_VERSION = "base_version";
    String TOTAL = "total";
    /**
     * NETWORK_TYPE and NETWORK hold different strings, so the two are not interchangeable.
     */
    String NETWORK_TYPE = "netword";
    String NETWORK = "network";
    String ACC = "acc";
    String SAVE = "save";
    String HID = "hid";
    String REMOTE_ID = "remoteid";
    String PATCH_VERSION = "patch_version";
    String ROM = "rom";
    String MODEL = "model";
    String CHANNEL = "channel";
    String TAG_IDS = "tag_ids";
    /**
     * VIDEO_INFOS_LIST and VIDEO_INFOS also hold different strings and yield separate keys.
     */
    String VIDEO_INFOS_LIST = "videeo_infos";
    String VIDEO_INFOS = "video_infos";
    String AUDIO_INFO = "audio_info";
    String STYLE = "style";
    String TAB = "tab";
    String DURATION = "duration";

    String KEYWORD = "keyword";
    String WORDS = "words";
    String ID = "id";
    String TAGS = "tags";
    String CAMERA_MOVING = "camera_moving";
    String LAT = "lat";

    String MUSIC_ARTIST = "music_artist";
    String MUSIC_LIST = "music_list";
    String ZOOM_CONTROL = "zoom_control";
    String EDIT_DURATION = "edit_duration";
    String STICKER_COUNT = "sticker_count";
    String EFFECT_COUNT = "effect_count";
    String FILTER_COUNT = "filter_count";
    String FILTER_ID = "filter_id";
    String MUSIC_GUID = "music_guid";
    String VIDEO_ID = "videoid";
    String LAST_CID = "last_cid";
    String CONTENT = "content";
    String ENTIRE = "entire";
    String CID = "cid";
    String DEVICE = "device";
    String DEVICE_NAME = "deviceName";
    String MARKS = "marks";
    String ALBUM = "album";
    String NAME = "name";
    String INTRO = "intro";
    String FR = "fr";
    String LOG = "log";
    /**
     * SESSION_ID_KEY and SESSIONID differ only in letter case; as Java strings they are not equal,
     * so they are distinct keys.
     */
    String SESSION_ID_KEY = "SessionId";
    String SESSIONID = "sessionid";
    String SOURCE = "source";
    String LOG_ID = "logid";
    String OBJECT_MOVING = "object_moving";
    String ALT = "alt";
    String OFFSET = "offset";
    String LENGTH = "length";
    /**
     * Same value as DURATION; likewise PHONE_ALT, REMOTE_ID_ALT, TEXT_ALT and TOKEN_ALT hold the
     * same values as PHONE, REMOTE_ID, TEXT and TOKEN.
     */
    String DURATION_ALT = "duration";
    String FILE_BLOCK = "fileblock";
    String GUID = "guid";
    String MULTI_VIDEO = "multi_video";
    String VIDEOS_INFO = "videos_info";
    String ROTATE = "rotate";
    String TEXT = "text";
    String MUSIC_ID = "music_id";

    String EFFECT_ID = "effect_id";
    String STICKER_ID = "sticker_id";

    String   POI = "poi";
    String   POI_ID = "poi_id";
    String POI_DISPLAY = "poi_display";
    String VELOCITY = "velocity";
    String SHARE_TYPE = "share_type";
    String IS_OPEN = "is_open";

    String HEIGHT = "height";
    String WIDTH = "width";
    String MUSIC_COUNT = "music_count";
    String MUSIC_VOLUME = "music_volume";
    String MUSIC_SOURCE = "music_source";
    String MUSIC_NAME = "music_name";
    String LNG = "lng";
    String PHONE_NUM = "phone_num";
    String IV = "iv";
    String CONTACTS = "contacts";
    String REASON = "reason";
    String TOKEN = "token";
    String FOLLOW_PROTECT = "follow_protect";
    String UUID = "uuid";
    String PHONE = "phone";
    String PASSWD = "passwd";
    String NICK = "nick";
    String CODE = "code";
    String SEX = "sex";
    String AVATAR = "avatar";
    String PHONE_ALT = "phone";

    String ACTION = "action";
    String CHALLENGE = "challenge";
    String VALIDATE = "validate";
    String SECCODE = "seccode";
    String VERSION = "version";
    String REMOTE_ID_ALT = "remoteid";
    String SRC = "src";
    String INDEX = "index";
    String TYPE = "type";
    String COUNT="count";
    String TEXT_ALT="text";
    /**
     * ACCESS_TOKEN is camel case while ACCESS_TOKEN_RAW uses an underscore, so they are two
     * distinct keys.
     */
    String ACCESS_TOKEN="accessToken";
    String ACCESS_TOKEN_RAW="access_token";

    String TOKEN_ALT = "token";
    String IP="ip";
    String TAG="tag";
}
