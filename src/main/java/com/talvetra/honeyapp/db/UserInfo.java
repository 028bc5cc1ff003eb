/*
 * Holds one user's profile as fields that the DBColumn annotations mark as columns of a table
 * named UserInfo, with hid declared as the primary key. Values come in through plain setters and
 * go out either through the matching getters or through the IUserCommonBean accessors at the end
 * of the class. Each of those accessors only forwards to a getter of this class, so a caller that
 * sees only the interface reads exactly what the setters stored. Flags and counts are kept as
 * plain ints, with no range checks or interpretation of their values here.
 */
package com.talvetra.honeyapp.db;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.beans.IUserCommonBean;

import java.io.Serializable;

@DBTable(tableColumnCount = 30, tableName = "UserInfo")
public class UserInfo extends ApiBean implements IUserCommonBean, Serializable {

    /**
     * Declared primary, so this value identifies the row; getIUserHid returns it unchanged.
     */
    @DBColumn(primary = true, type = DBColumn.Type.TEXT)
    private String hid;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String name;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String avatar;
    /**
     * Read by both getIUserFollowing and getIIsFollowing, so setting this one field changes both
     * interface views at once.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int is_following;
    /**
     * Exposed to the interface as getIUserBlacking; whatever int the setter receives is returned
     * as is.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int is_block;
    /**
     * Has a getter and setter but no IUserCommonBean accessor, so interface callers never see it.
     */
    @DBColumn(type = DBColumn.Type.TEXT)
    private String alias;
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int follow_protect;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String intro;
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int following_count;
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int fans_count;
    /**
     * video_count and like_count, like alias, are reachable only through their own getters; no
     * interface accessor returns them.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int video_count;
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int like_count;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String concat_video;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String track_button;
    @DBColumn(type = DBColumn.Type.TEXT)
    private String track;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTrack_button() {
        return track_button;
    }

    public void setTrack_button(String track_button) {
        this.track_button = track_button;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public void setFollowing_count(int following_count) {
        this.following_count = following_count;
    }

    public String getConcat_video() {
        return concat_video;
    }

    public void setConcat_video(String concat_video) {
        this.concat_video = concat_video;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getIs_block() {
        return is_block;
    }

    public void setIs_block(int is_block) {
        this.is_block = is_block;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getFollow_protect() {
        return follow_protect;
    }

    public void setFollow_protect(int follow_protect) {
        this.follow_protect = follow_protect;
    }

    /**
     * The interface accessors from here down return whatever the class's own getters return rather
     * than reading fields directly.
     */
    @Override
    public String getIUserHid() {
        return getHid();
    }

    @Override
    public String getIUserName() {
        return getName();
    }

    @Override
    public String getIUserAvatar() {
        return getAvatar();
    }

    @Override
    public int getIUserFollowing() {
        return getIs_following();
    }

    @Override
    public int getIUserBlacking() {
        return getIs_block();
    }

    @Override
    public String getIUserIntro() {
        return getIntro();
    }

    @Override
    public int getIUserFollowCount() {
        return getFollowing_count();
    }

    @Override
    public int getIUserFansCount() {
        return getFans_count();
    }

    @Override
    public String getIUserTrackButton() {
        return getTrack_button();
    }

    @Override
    public String getIUserTrack() {
        return getTrack();
    }

    @Override
    public String getIUserConcatVideo() {
        return getConcat_video();
    }

    @Override
    public int getIUserFollowProtect() {
        return getFollow_protect();
    }

    /**
     * Returns the same is_following value as getIUserFollowing above.
     */
    @Override
    public int getIIsFollowing() {
        return getIs_following();
    }
}
