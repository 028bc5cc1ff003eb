/*
 * Declares the accessors a video record must expose, so callers can read its ids, counts, flags,
 * size, publish time and comments without knowing the concrete class. Only the counts, the like,
 * open and follow flags, the comment list, name, avatar and hid are writable, and the id is typed
 * Object.
 */
package com.talvetra.honeyapp.api.beans;

import java.util.List;

public interface IVideoInfoBean {
    Object getId();

    String getIVideo_guid();

    String getIHid();

    String getIAvatar();

    int getIComment_count();

    int getIPlay_count();

    int getIFav_count();

    int getIIs_like();

    String getIName();

    int getIHeight();

    int getIWidth();

    int getIPub_time();

    int getIIs_open();

    boolean getIisFollow();

    int getIRecommend_follow();

    List<CommonCommentBean> getICommentList();

    void setIComment_count(int comment_count);

    void setIFav_count(int fav_count);

    void setIIs_like(int is_like);

    void setIPlay_count(int play_count);

    void setICommentList(List<CommonCommentBean> commentList);

    void setIName(String name);

    void setIAvatar(String avatar);

    void setIHid(String hid);

    void setIisFollow(boolean isFollow);

    void setIIs_open(int isOpen);

}
