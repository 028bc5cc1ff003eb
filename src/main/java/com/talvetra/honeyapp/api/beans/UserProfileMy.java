/*
 * Holds the current user's own profile response and can turn it back into JSON. DataEntity keeps
 * counts, switches, text fields, bind_data and local_save_time, and also answers the
 * IUserCommonBean getters, three of which return constants instead of fields. getDataString reads
 * every DataEntity field except each platform's isRegisted and builds {"data":{...}} with keys
 * named like the fields. setData must run with a non-null entity before getDataString is called.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileMy extends ApiBean {


    /**
     * Null until setData runs; getData returns it as stored, and getDataString dereferences it
     * without a check.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }


    /**
     * A null data throws NullPointerException at the first getter, which the JSONException catch
     * does not handle.
     */
    public String getDataString() {
        // Created outside the try, so a string is returned even when a put fails.
        JSONObject jsonAll = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, so a null String field such as
            // intro is left out rather than written as null.
            json.put("name", data.getName());
            json.put("hid", data.getHid());
            // Ints, and the long below, are written as numbers, including their zero defaults.
            json.put("fans_count", data.getFans_count());
            json.put("like_count", data.getLike_count());
            json.put("following_count", data.getFollowing_count());
            json.put("video_count", data.getVideo_count());
            json.put("avatar", data.getAvatar());
            json.put("notice_switch", data.getNotice_switch());
            json.put("follow_switch", data.getFollow_switch());
            json.put("intro", data.getIntro());
            json.put("alias", data.getAlias());
            json.put("reg_type", data.getReg_type());
            json.put("last_city", data.getLast_city());
            json.put("track", data.getTrack());
            json.put("track_button", data.getTrack_button());
            json.put("concat_video", data.getConcat_video());
            json.put("follow_protect", data.getFollow_protect());
            // Each of phone, momo and weixin becomes an object with one name key: it is "" when
            // bind_data or that platform entry is null, and the key is dropped if the entry exists
            // but its name is null.
            JSONObject jsonBind = new JSONObject();
            JSONObject jsonPhone = new JSONObject();
            // Example: bind_data with only phone named "abc" gives
            // {"phone":{"name":"abc"},"momo":{"name":""},"weixin":{"name":""}}; isRegisted is
            // never written.
            if (data.getBind_data() != null && data.getBind_data().getPhone() != null) {
                jsonPhone.put("name", data.getBind_data().getPhone().getName());
            } else {
                jsonPhone.put("name", "");
            }
            // The phone, momo and weixin keys appear in bind_data output even when nothing is
            // bound.
            jsonBind.put("phone", jsonPhone);
            JSONObject jsonMomo = new JSONObject();
            if (data.getBind_data() != null && data.getBind_data().getMomo() != null) {
                jsonMomo.put("name", data.getBind_data().getMomo().getName());
            } else {
                jsonMomo.put("name", "");
            }
            jsonBind.put("momo", jsonMomo);
            JSONObject jsonWx = new JSONObject();
            if (data.getBind_data() != null && data.getBind_data().getWeixin() != null) {
                jsonWx.put("name", data.getBind_data().getWeixin().getName());
            } else {
                jsonWx.put("name", "");
            }
            jsonBind.put("weixin", jsonWx);

            json.put("bind_data",jsonBind);
            json.put("local_save_time",data.getLocal_save_time());
            // Added last, so the outer object stays empty unless every put before it succeeded.
            jsonAll.put("data", json);

        } catch (JSONException e) {
            // Only logs the stack trace, so on a JSONException the caller gets "{}" rather than an
            // exception.
            e.printStackTrace();
        }
        return jsonAll.toString();
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Serializable so the profile can go through Java serialization; the nested bind types
     * implement it too, since a non-null field of a non-serializable type would make writing fail
     * with NotSerializableException.
     */
    public static class DataEntity implements Serializable, IUserCommonBean {
        /**
         * track (接近互动地标文字) / track_button (接近互动地标跳转按钮) / concat_video (个人视频列表无数据时展示的数据提示文泽)
         */

        private String name;
        /**
         * hid, name and avatar also back getIUserHid, getIUserName and getIUserAvatar below.
         */
        private String hid;
        private int fans_count;
        private int like_count;
        private int following_count;
        private int video_count;
        private String avatar;
        /**
         * notice_switch and follow_switch are ints stored as given; no method here maps them to
         * booleans.
         */
        private int notice_switch;
        private int follow_switch;
        private String intro;
        private String alias;
        private String reg_type;
        private String last_city;
        private String track;
        private String track_button;
        private String concat_video;
        // 关注私密的权益
        private int follow_protect;

        /**
         * May be null, in which case getDataString writes empty names for all three platforms.
         */
        private BindDataEntity bind_data;
        /**
         * A long written by getDataString as local_save_time; nothing in this class sets it from a
         * clock.
         */
        private long local_save_time;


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

        public int getFollowing_count() {
            return following_count;
        }

        public void setFollowing_count(int following_count) {
            this.following_count = following_count;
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

        public int getNotice_switch() {
            return notice_switch;
        }

        public void setNotice_switch(int notice_switch) {
            this.notice_switch = notice_switch;
        }

        public int getFollow_switch() {
            return follow_switch;
        }

        public void setFollow_switch(int follow_switch) {
            this.follow_switch = follow_switch;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getReg_type() {
            return reg_type;
        }

        public void setReg_type(String reg_type) {
            this.reg_type = reg_type;
        }

        public String getLast_city() {
            return last_city;
        }

        public void setLast_city(String last_city) {
            this.last_city = last_city;
        }

        public String getTrack() {
            return track;
        }

        public void setTrack(String track) {
            this.track = track;
        }

        public String getTrack_button() {
            return track_button;
        }

        public void setTrack_button(String track_button) {
            this.track_button = track_button;
        }

        public String getConcat_video() {
            return concat_video;
        }

        public void setConcat_video(String concat_video) {
            this.concat_video = concat_video;
        }

        public void setBind_data(BindDataEntity bind_data) {
            this.bind_data = bind_data;
        }

        public int getFollow_protect() {
            return follow_protect;
        }

        public void setFollow_protect(int follow_protect) {
            this.follow_protect = follow_protect;
        }

        public BindDataEntity getBind_data() {
            return bind_data;
        }

        public void setLocal_save_time(long local_save_time) {
            this.local_save_time = local_save_time;
        }

        public long getLocal_save_time() {
            return local_save_time;
        }

        /**
         * Groups the three platform entries; any of them may be null, and getDataString checks
         * each one separately.
         */
        public static class BindDataEntity implements Serializable {

            private BindDataPlatformEntity phone;
            private BindDataPlatformEntity momo;
            private BindDataPlatformEntity weixin;

            public void setPhone(BindDataPlatformEntity phone) {
                this.phone = phone;
            }

            public void setMomo(BindDataPlatformEntity momo) {
                this.momo = momo;
            }

            public void setWeixin(BindDataPlatformEntity weixin) {
                this.weixin = weixin;
            }

            public BindDataPlatformEntity getPhone() {
                return phone;
            }

            public BindDataPlatformEntity getMomo() {
                return momo;
            }

            public BindDataPlatformEntity getWeixin() {
                return weixin;
            }

            /**
             * Holds name and isRegisted for one platform; isRegisted stays in this object and
             * never reaches getDataString output.
             */
            public static class BindDataPlatformEntity implements Serializable {

                private String name;
                private int isRegisted;

                public void setName(String name) {
                    this.name = name;
                }

                public void setIsRegisted(int isRegisted) {
                    this.isRegisted = isRegisted;
                }

                public String getName() {
                    return name;
                }

                public int getIsRegisted() {
                    return isRegisted;
                }
            }
        }

        /**
         * These IUserCommonBean methods forward to the matching getters, except three that return
         * fixed values.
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

        /**
         * Always 1, whatever the stored counts say.
         */
        @Override
        public int getIUserFollowing() {
            return 1;
        }

        /**
         * Always 0; there is no field behind it.
         */
        @Override
        public int getIUserBlacking() {
            return 0;
        }

        @Override
        public String getIUserIntro() {
            return getIntro();
        }

        /**
         * Forwards following_count, while getIUserFansCount below forwards fans_count; swapping
         * them would mix the two counts.
         */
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
         * Always 0, while getIUserFollowing always returns 1.
         */
        @Override
        public int getIIsFollowing() {
            return 0;
        }

    }
}
