/*
 * Carries the settings of a video post (session and video ids, music, effects, stickers, filters,
 * location, visibility and frame size) as a mutable bean. Every field has a plain getter and
 * setter that store and return the value with no checks, so any int or any string, null included,
 * is kept as given. Many id and count fields are strings preset to "0", and velocity is preset to
 * "-1", so an unset field reads as that text rather than null.
 */
package com.talvetra.honeyapp.api.beans;

public class VideoSendInfo {

    /**
     * Values meant for is_open; setIs_open does not restrict its input to these two.
     */
    public static final int OPEN_PUBLIC = 1; // 公开
    public static final int OPEN_PRIVATE = 2;// 私有

    /**
     * Session id and video id have no default, so both read null until set.
     */
    private String sessionid; // 会话id
    private String guid; // 视频id
    /**
     * Kept as an int flag starting at 1, not a boolean, so any integer can be set.
     */
    private int multi_video = 1; // 是否多视频
    /**
     * No initializer and no comment: reads null until setVideos_info is called.
     */
    private String videos_info;
    private int rotate = 1; // 对齐视频 rotate
    private int duration = 0; // 视频时长
    /**
     * Post text has no default and reads null until set.
     */
    private String words; // 视频文字
    /**
     * Ids and counts such as this one are held as strings, not numbers, so no parsing or range
     * check happens when they are set.
     */
    private String music_id = "0"; // 音乐id
    private String music_list; // 音乐列表
    /**
     * Unlike music_id, this has no default and reads null until set.
     */
    private String music_guid;
    private String effect_id = "0"; // 特效id
    private String sticker_id="0"; // 贴纸id
    private String poi = "0"; // 位置
    private String poi_id = "0"; // 地址id
    private String poi_display; // 地址显示
    /**
     * Preset to "-1" rather than the "0" used by the other preset string fields.
     */
    private String velocity="-1"; // 速度
    /**
     * No comment in the code; starts at 1 and is stored as given.
     */
    private int acc = 1;
    private int share_type = 0; // 是否分享
    /**
     * Defaults to OPEN_PUBLIC, so the field reads 1 unless setIs_open is called with another
     * value.
     */
    private int is_open = OPEN_PUBLIC; // 是否公开
    /**
     * Width and height have no initializer, so both read 0 until set.
     */
    private int height; // 视频高度
    private int width; // 视频宽度
    private int music_count = 1; // 音乐段数
    /**
     * Float with no initializer: reads 0.0 until setMusic_volume is called, unlike music_count and
     * music_source, which start at 1.
     */
    private float music_volume; // 音量大小
    private int music_source = 1; // 音乐来源
    private String music_name ="0"; // 音乐名字
    private String music_artist = "0"; // 音乐歌手
    /**
     * No comment in the code; starts at 1.
     */
    private int zoom_control = 1;
    /**
     * Edit duration is a string preset to "0", while duration above is an int starting at 0.
     */
    private String edit_duration="0"; // 编辑时长
    private String sticker_count="0"; // 贴纸数
    private String effect_count="0"; // 特效数
    private String filter_count="0"; // 滤镜数
    private String filter_id="0"; // 滤镜id

    /**
     * Coordinates, location type and altitude are strings with no default, so each reads null
     * until set, and no format is checked.
     */
    private String lat; // 纬度
    private String lng; // 经度
    private String loctype; // 定位类型
    private String alt; // 海拔

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getMulti_video() {
        return multi_video;
    }

    public void setMulti_video(int multi_video) {
        this.multi_video = multi_video;
    }

    public String getVideos_info() {
        return videos_info;
    }

    public void setVideos_info(String videos_info) {
        this.videos_info = videos_info;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getMusic_list() {
        return music_list;
    }

    public void setMusic_list(String music_list) {
        this.music_list = music_list;
    }

    public String getMusic_guid() {
        return music_guid;
    }

    public void setMusic_guid(String music_guid) {
        this.music_guid = music_guid;
    }

    public String getEffect_id() {
        return effect_id;
    }

    public void setEffect_id(String effect_id) {
        this.effect_id = effect_id;
    }

    public String getSticker_id() {
        return sticker_id;
    }

    public void setSticker_id(String sticker_id) {
        this.sticker_id = sticker_id;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    public String getPoi_display() {
        return poi_display;
    }

    public void setPoi_display(String poi_display) {
        this.poi_display = poi_display;
    }

    public String getVelocity() {
        return velocity;
    }

    public void setVelocity(String velocity) {
        this.velocity = velocity;
    }

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }

    public int getIs_open() {
        return is_open;
    }

    /**
     * Accepts any int, not only OPEN_PUBLIC or OPEN_PRIVATE.
     */
    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMusic_count() {
        return music_count;
    }

    public void setMusic_count(int music_count) {
        this.music_count = music_count;
    }

    public float getMusic_volume() {
        return music_volume;
    }

    public void setMusic_volume(float music_volume) {
        this.music_volume = music_volume;
    }

    public int getMusic_source() {
        return music_source;
    }

    public void setMusic_source(int music_source) {
        this.music_source = music_source;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_artist() {
        return music_artist;
    }

    public void setMusic_artist(String music_artist) {
        this.music_artist = music_artist;
    }

    public int getZoom_control() {
        return zoom_control;
    }

    public void setZoom_control(int zoom_control) {
        this.zoom_control = zoom_control;
    }

    public String getEdit_duration() {
        return edit_duration;
    }

    public void setEdit_duration(String edit_duration) {
        this.edit_duration = edit_duration;
    }

    public String getSticker_count() {
        return sticker_count;
    }

    public void setSticker_count(String sticker_count) {
        this.sticker_count = sticker_count;
    }

    public String getEffect_count() {
        return effect_count;
    }

    public void setEffect_count(String effect_count) {
        this.effect_count = effect_count;
    }

    public String getFilter_count() {
        return filter_count;
    }

    public void setFilter_count(String filter_count) {
        this.filter_count = filter_count;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public void setFilter_id(String filter_id) {
        this.filter_id = filter_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLoctype() {
        return loctype;
    }

    public void setLoctype(String loctype) {
        this.loctype = loctype;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
