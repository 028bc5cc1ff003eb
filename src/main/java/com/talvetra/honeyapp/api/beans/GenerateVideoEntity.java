/*
 * Keeps one video's data as plain fields: identity strings, the author's name and avatar, text
 * content, an int width and height, int flags, counters, timestamps, an embedded comment list and
 * a tag list. The class and both element types it lists, CommonCommentBean and TagsEntity,
 * implement Serializable. A whole video with its comments and tags can therefore go through Java
 * serialization, provided the lists themselves are serializable types such as ArrayList. Nothing
 * is derived: each getter returns exactly what its setter stored.
 */
package com.talvetra.honeyapp.api.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One video as the feeds, timelines and video profile carry it.
 */
public class GenerateVideoEntity implements Serializable {
    private String videoid;
    private String guid;
    private String hid;
    private String name;
    private String avatar;
    private String content;
    /**
     * width and height are ints that start at 0, and nothing here guards them, so a caller
     * computing width / height with a height of 0 gets an ArithmeticException from integer
     * division.
     */
    private int width;
    private int height;
    /**
     * is_open and is_like are ints rather than booleans; the class puts no limit on them, and both
     * read 0 when never set.
     */
    private int is_open;
    private int is_like;
    /**
     * The counters are ints, capped at 2147483647. The class only stores them and does not keep
     * comment_count in step with the size of comment_list, so the two can differ: a count of 40
     * can sit beside a three-entry list.
     */
    private int play_count;
    private int fav_count;
    private int comment_count;
    /**
     * Holds the list reference itself, so changes made through getComment_list show up in this
     * object; the list is null until set.
     */
    private List<CommonCommentBean> comment_list;
    private String animotion;
    /**
     * create_time and pub_time are separate ints, and the class does not require pub_time to come
     * after create_time.
     */
    private int create_time;
    private int pub_time;
    private List<TagsEntity> tags;
    private String logid;
    /**
     * An int that reads 0 when never set.
     */
    private int recommend_follow;

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<CommonCommentBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CommonCommentBean> comment_list) {
        this.comment_list = comment_list;
    }

    public String getAnimotion() {
        return animotion;
    }

    public void setAnimotion(String animotion) {
        this.animotion = animotion;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getPub_time() {
        return pub_time;
    }

    public void setPub_time(int pub_time) {
        this.pub_time = pub_time;
    }

    public List<TagsEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagsEntity> tags) {
        this.tags = tags;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public int getRecommend_follow() {
        return recommend_follow;
    }

    public void setRecommend_follow(int recommend_follow) {
        this.recommend_follow = recommend_follow;
    }

    /**
     * Serializable so that tags inside a serialized video do not make serialization fail; style is
     * a bare int with no bound here.
     */
    public static class TagsEntity implements Serializable {
        private String text;
        private int style;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }
}
