/*
 * Holds one room message as plain bean data: a namespace string, id, em and to strings, and a
 * SetBodyEntity body whose many optional fields cover every kind of body. The NS_ constants name
 * namespace values that can be compared against getNameSpace(). The body links to RoomPackage
 * objects through left_package and right_package, to StarItem objects through stars, and to
 * SimpleRankItem objects through ranks. Nothing here validates or derives values. The only logic
 * beyond accessors is hashCode, which reads only id, and the two toString methods.
 */
package com.talvetra.molive.im.packethandler.set.entity;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.RoomProfileLink;

import java.io.Serializable;
import java.util.List;

public class RoomSetEntity implements Serializable {

    /**
     * These are compile-time constant Strings, so any class that uses them gets the literal
     * inlined when it is compiled. After changing a value, those classes must be rebuilt as well,
     * or they keep the old string.
     */
    public static final String NS_STAR_CHARM_STATUS = "star_charm_status"; // 主播魅力值上限调整
    public static final String NS_ACT_PACKAGE = "room_package"; // 触发约战
    public static final String NS_USER_CHARM_LEVEL_UP = "user_charm_level_up"; // 观众魅力等级提升
    public static final String NS_WEBVIEW = "act"; // 公共页
    public static final String NS_PB_STAR_INVITE_USER_LINK = "pb_star_invite_user_link"; // 主播 邀请 观察者 连麦
    public static final String NS_PB_AMBIENT = "pb_ambient"; // 添加或取消颜值
    public static final String NS_PB_POSITION_CHANGE = "pb_position_change"; // 多成员聊天窗口位置改变
    public static final String NS_PB_USER_AGREE_STAR_LINK = "pb_user_agree_star_link"; // 观察者同意 主播 连麦
    public static final String NS_PB_USER_DISAGREE_STAR_LINK = "pb_user_disagree_star_link"; // 观察者取消(自身) 连麦
    public static final String NS_PB_STAR_DISINVITE_USER_LINK = "pb_star_disinvite_user_link"; // 主播 取消 观察者 连麦
    public static final String NS_USER_CHARM_BAR = "user_charm_bar"; // 主播端 魅力值 同步
    public static final String NS_PB_USER_CHARM_BAR = "pb_user_charm_bar"; // 观察端 魅力值 同步
    public static final String NS_AD_NOTIFY = "ad_notify"; // 打开广告界面
    public static final String NS_SHOWMDDIALOG = "buildin_page"; // 显示弹窗
    public static final String NS_SHOWMDDIALOG_RESET = "ad_reset"; // 重置弹窗
    public static final String NS_CH_STREAM_URL = "ch_stream_url"; // 切流
    public static final String NS_TURN_OFF = "turn_off"; // 执行对应行为
    public static final String NS_TURN_ON = "turn_on"; // 下麦(主播挂断/观察者挂断)

    /**
     * Both pairs use the values 1 and 2, so an int compared with these constants cannot tell which
     * pair it belongs to. For example, 1 equals both ACTION_USER_APPLY_AUTHOR_LINK and
     * ACTION_AUTHOR_INVITE_USER. The reader has to know from elsewhere which pair applies.
     */
    public static final int ACTION_USER_APPLY_AUTHOR_LINK = 1; // 观察者申请
    public static final int ACTION_USER_REFUSE_AUTHOR_LINK = 2; // 观察者取消申请
    public static final int ACTION_AUTHOR_INVITE_USER = 1; // 作者邀请观察者连麦
    public static final int ACTION_AUTHOR_DISINVITE_USER = 2; // 作者 取消 观察者 连麦


    private String nameSpace;
    private String em;
    /**
     * id is the only field hashCode reads, so setting or changing it changes the hash of an entity
     * that is already stored in a hash-based collection.
     */
    private String id;
    /**
     * This is the same literal as GlobalSetEntity.KEY_SETENTITY_ITEM, so in any string-keyed store
     * the two constants address the same slot.
     */
    public static final String KEY_SETENTITY_ITEM = "key_setentity_item";
    private SetBodyEntity body;
    private String to;

    /**
     * Hashes only id: a null or empty id gives 0, and any other id gives String.hashCode() of id.
     * For example, ids null and "" both hash to 0, while two entities with the same non-empty id
     * get the same hash whatever their namespace or body.
     */
    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(id) ? id.hashCode() : 0;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getEm() {
        return em;
    }

    public SetBodyEntity getBody() {
        return body;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public void setBody(SetBodyEntity body) {
        this.body = body;
    }

    /**
     * Only nameSpace and em are printed; id, to and body are left out, so two different messages
     * with the same namespace and em print identically.
     */
    @Override
    public String toString() {
        return "nameSpace =" + nameSpace + ", em = " + em;
    }

    /**
     * This class is static, so it can be created without an outer RoomSetEntity. A body holds at
     * most two of these, one in left_package and one in right_package. is_show is an int flag, not
     * a boolean, and count and is_show read 0 when never set.
     */
    public static class RoomPackage implements Serializable {
        private String action;
        private int count;
        private String iconurl;
        private int is_show;
        private String roomid;

        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * This class is static and carries every field any room body may use. Nothing requires a field
     * to be set, so unset object fields stay null and unset primitives stay 0 or false, except
     * ratio and percent, which start at -1. The getters return the stored references directly, so
     * the ranks, stars, user_imgs and link_window lists are shared with anyone who holds the body.
     */
    public static class SetBodyEntity implements Serializable {

        /**
         * These two values are declared for the int type code, but this class never compares type
         * with them, so setType stores any int as given.
         */
        public static final int ENTER_TYPE_COLOR = 1;// 标准文字颜色
        public static final int ENTER_TYPE_IMG = 2;// 使用图片

        private String msg; // 告诉主播点爱心总次数
        private List<SimpleRankItem> ranks; // 送礼关系达到一定程度发给用户端列表item
        private String text; // 聊天信息文字
        private float alpha;
        private int type; // 聊天信息类型
        private String img;
        private String color; // 聊天信息文字是 标准颜色 就显示这个
        private String proto_goto;
        private String window;
        private String effective_time;
        private long thumbs; // 用户 爱心点击 次数
        /**
         * Held as a String, while thumbs is a long, so any arithmetic on the remote count needs
         * the caller to parse it first and to handle null.
         */
        private String remotethumbs; // 主播 爱心点击 次数
        private int period;
        private int max_window;
        private int hit_num;
        private int level;
        /**
         * online is one of the three fields toString prints, together with roomid and showid.
         */
        private int online;
        private int rand;
        private String star_id;
        private int offline_type;
        private String descs;
        private String avatar; // 被连麦方头像
        private String remoteNickname; // flash使用;
        private String remoteAvatar; // flash使用;
        private long rsv;
        private String status;
        private String link_title;
        private int link_type;
        private String body_main_title;
        private String body_sub_title;
        private String showid;
        private String title;
        private String cover;
        private int fortune;
        private String nick;

        /**
         * Starts at -1 instead of 0, so getRatio() returns -1 for a body where ratio was never
         * set. A real 0 can then be told apart from "absent", as long as nothing writes -1
         * explicitly.
         */
        private double ratio = -1;
        private String user_cover;
        /**
         * Starts at -1 for the same reason as ratio: getPercent() returns -1 until a value is set.
         */
        private double percent = -1;
        /**
         * StarItem is a non-static inner class of RoomSetEntity, so each element in this list also
         * holds a reference to a RoomSetEntity, and serializing the list writes those outer
         * objects too.
         */
        private List<StarItem> stars;
        private int is_show;
        private int is_show_notice;// 1显示 0不显示
        private int action;
        private String photo_id;
        private boolean live;

        /**
         * Null unless set, so callers must check before reading its fields; right_package follows
         * the same rule.
         */
        private RoomPackage left_package;

        private int count;
        private String top_title;
        /**
         * null when never set, which is different from an empty list; the getter returns this same
         * list object.
         */
        private List<String> user_imgs;
        private String remote_id; // 被连麦方 id
        private String user_id; // 连麦方 id
        private int link_line;
        /**
         * charm, charmPre and charmNext are longs, while charmLevel is an int. Nothing here checks
         * any ordering between them or derives one from another; each holds only what was set on
         * it.
         */
        private long charmPre;// 上等级的魅力值
        private String url;
        private String encrypt_user_id;
        private String encrypt_momoid;
        private String current_momoid;
        private String safe_code;// 约2v2 channelId

        private RoomPackage right_package;

        private int click;
        private String actid;
        private String star_img;
        private String momoid;
        private String actions;
        /**
         * version is a String, while product_v, link_v and profile_v are longs. An unset long
         * reads as 0, so a body that never received one of them reports version 0 for it.
         */
        private String version;

        private long charm; // 当前等级 增长魅力值

        private String roomid;
        private String user_img;
        private String user_nick;
        private int pre_rank;// 上次排名
        private String name;
        private long product_v; // 礼物版本号
        /**
         * The element type comes from RoomProfileLink, so this list shares its window type with
         * the room profile data, and a change to WindowBean affects both.
         */
        private List<RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean> link_window;

        private String nickname; // 连麦方昵称
        private long charmNext;// 下等级的魅力值
        private long link_v;
        private int charmLevel; // 当前等级 魅力值上限
        private int timeoutsec;
        private long profile_v;// 十秒更新的时间戳
        /**
         * position and remotePosition are separate ints, both 0 when unset, so a 0 cannot be told
         * apart from "not provided".
         */
        private int position; // 自身位置
        private int remotePosition; // 远程端位置
        private String remote_name;
        private String photo; // 头像
        private String remote_img;
        private String starid;
        private String iconurl; // 图标
        private int current_rank;// 当前排名
        /**
         * Starts false. Its accessors are isPbMsg() and setPbMsg(), so JavaBeans-style
         * introspection sees the property as pbMsg, while the field itself is named isPbMsg.
         */
        private boolean isPbMsg = false; // 是否为PBMsg
        private int stay_time; // 活动停留时间

        public boolean isPbMsg() {
            return isPbMsg;
        }

        public void setPbMsg(boolean pbMsg) {
            isPbMsg = pbMsg;
        }

        public int getStay_time() {
            return stay_time;
        }

        public void setStay_time(int stay_time) {
            this.stay_time = stay_time;
        }

        public String getTop_title() {
            return top_title;
        }

        public void setTop_title(String top_title) {
            this.top_title = top_title;
        }

        public String getBody_main_title() {
            return body_main_title;
        }

        public void setBody_main_title(String body_main_title) {
            this.body_main_title = body_main_title;
        }

        public String getBody_sub_title() {
            return body_sub_title;
        }

        public void setBody_sub_title(String body_sub_title) {
            this.body_sub_title = body_sub_title;
        }

        public String getEncrypt_momoid() {
            return encrypt_momoid;
        }

        public void setEncrypt_momoid(String encrypt_momoid) {
            this.encrypt_momoid = encrypt_momoid;
        }

        public String getCurrent_momoid() {
            return current_momoid;
        }

        public void setCurrent_momoid(String current_momoid) {
            this.current_momoid = current_momoid;
        }

        public int getIs_show_notice() {
            return is_show_notice;
        }

        public void setIs_show_notice(int is_show_notice) {
            this.is_show_notice = is_show_notice;
        }

        public RoomPackage getRight_package() {
            return right_package;
        }

        public void setRight_package(RoomPackage right_package) {
            this.right_package = right_package;
        }

        public RoomPackage getLeft_package() {
            return left_package;
        }

        public void setLeft_package(RoomPackage left_package) {
            this.left_package = left_package;
        }

        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public String getEncrypt_user_id() {
            return encrypt_user_id;
        }

        public void setEncrypt_user_id(String encrypt_user_id) {
            this.encrypt_user_id = encrypt_user_id;
        }

        public String getLink_title() {
            return link_title;
        }

        public void setLink_title(String link_title) {
            this.link_title = link_title;
        }

        public String getProto_goto() {
            return proto_goto;
        }

        public void setProto_goto(String proto_goto) {
            this.proto_goto = proto_goto;
        }

        public int getClick() {
            return click;
        }

        public void setClick(int click) {
            this.click = click;
        }

        public String getEffective_time() {
            return effective_time;
        }

        public void setEffective_time(String effective_time) {
            this.effective_time = effective_time;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }

        public double getRatio() {
            return ratio;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public String getActid() {
            return actid;
        }

        public void setActid(String actid) {
            this.actid = actid;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getPre_rank() {
            return pre_rank;
        }

        public void setPre_rank(int pre_rank) {
            this.pre_rank = pre_rank;
        }

        public int getCurrent_rank() {
            return current_rank;
        }

        public void setCurrent_rank(int current_rank) {
            this.current_rank = current_rank;
        }

        public String getRemote_id() {
            return remote_id;
        }

        public void setRemote_id(String remote_id) {
            this.remote_id = remote_id;
        }

        public String getRemote_name() {
            return remote_name;
        }

        public void setRemote_name(String remote_name) {
            this.remote_name = remote_name;
        }

        public String getRemote_img() {
            return remote_img;
        }

        public void setRemote_img(String remote_img) {
            this.remote_img = remote_img;
        }

        public long getCharmNext() {
            return charmNext;
        }

        public void setCharmNext(long charmNext) {
            this.charmNext = charmNext;
        }

        public long getCharmPre() {
            return charmPre;
        }

        public void setCharmPre(long charmPre) {
            this.charmPre = charmPre;
        }

        public long getCharm() {
            return charm;
        }

        public void setCharm(long charm) {
            this.charm = charm;
        }

        public int getCharmLevel() {
            return charmLevel;
        }

        public void setCharmLevel(int charmLevel) {
            this.charmLevel = charmLevel;
        }

        public String getStarid() {
            return starid;
        }

        public void setStarid(String starid) {
            this.starid = starid;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getRand() {
            return rand;
        }

        public void setRand(int rand) {
            this.rand = rand;
        }

        public int getHit_num() {
            return hit_num;
        }

        public void setHit_num(int hit_num) {
            this.hit_num = hit_num;
        }

        public long getThumbs() {
            return thumbs;
        }

        public void setThumbs(long thumbs) {
            this.thumbs = thumbs;
        }

        public String getPhoto_id() {
            return photo_id;
        }

        public void setPhoto_id(String photo_id) {
            this.photo_id = photo_id;
        }

        public long getRsv() {
            return rsv;
        }

        public void setRsv(long rsv) {
            this.rsv = rsv;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getFortune() {
            return fortune;
        }

        public void setFortune(int fortune) {
            this.fortune = fortune;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescs() {
            return descs;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getActions() {
            return actions;
        }

        public void setActions(String actions) {
            this.actions = actions;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public int getTimeoutsec() {
            return timeoutsec;
        }

        public void setTimeoutsec(int timeoutsec) {
            this.timeoutsec = timeoutsec;
        }

        public String getMomoid() {
            return momoid;
        }

        public void setMomoid(String momoid) {
            this.momoid = momoid;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setRanks(List<SimpleRankItem> ranks) {
            this.ranks = ranks;
        }

        public List<SimpleRankItem> getRanks() {
            return ranks;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getShowid() {
            return showid;
        }

        public void setShowid(String showid) {
            this.showid = showid;
        }

        public List<StarItem> getStars() {
            return stars;
        }

        public void setStars(List<StarItem> stars) {
            this.stars = stars;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public long getLink_v() {
            return link_v;
        }

        public void setLink_v(long link_v) {
            this.link_v = link_v;
        }

        public long getProfile_v() {
            return profile_v;
        }

        public void setProfile_v(long profile_v) {
            this.profile_v = profile_v;
        }

        public long getProduct_v() {
            return product_v;
        }

        public void setProduct_v(long product_v) {
            this.product_v = product_v;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStar_id() {
            return star_id;
        }

        public void setStar_id(String star_id) {
            this.star_id = star_id;
        }

        public String getSafe_code() {
            return safe_code;
        }

        public void setSafe_code(String safe_code) {
            this.safe_code = safe_code;
        }

        public String getStar_img() {
            return star_img;
        }

        public void setStar_img(String star_img) {
            this.star_img = star_img;
        }

        public String getUser_img() {
            return user_img;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public String getUser_nick() {
            return user_nick;
        }

        public void setUser_nick(String user_nick) {
            this.user_nick = user_nick;
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public String getWindow() {
            return window;
        }

        public void setWindow(String window) {
            this.window = window;
        }

        public int getMax_window() {
            return max_window;
        }

        public void setMax_window(int max_window) {
            this.max_window = max_window;
        }

        public String getUser_cover() {
            return user_cover;
        }

        public void setUser_cover(String user_cover) {
            this.user_cover = user_cover;
        }

        public int getOffline_type() {
            return offline_type;
        }

        public void setOffline_type(int offline_type) {
            this.offline_type = offline_type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getRemotethumbs() {
            return remotethumbs;
        }

        public void setRemotethumbs(String remotethumbs) {
            this.remotethumbs = remotethumbs;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getRemotePosition() {
            return remotePosition;
        }

        public void setRemotePosition(int remotePosition) {
            this.remotePosition = remotePosition;
        }

        public String getRemoteNickname() {
            return remoteNickname;
        }

        public void setRemoteNickname(String remoteNickname) {
            this.remoteNickname = remoteNickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRemoteAvatar() {
            return remoteAvatar;
        }

        public void setRemoteAvatar(String remoteAvatar) {
            this.remoteAvatar = remoteAvatar;
        }

        /**
         * Prints only roomid, showid and online, so bodies that differ in any other field can
         * print identically.
         */
        @Override
        public String toString() {
            return "roomid = " + roomid + ",showid = " + showid + ", online = " + online;
        }

        public List<String> getUser_imgs() {
            return user_imgs;
        }

        public void setUser_imgs(List<String> user_imgs) {
            this.user_imgs = user_imgs;
        }

        /**
         * Returns the stored list itself, so changes made through the returned list are visible in
         * this body.
         */
        public List<RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean> getLink_window() {
            return link_window;
        }

        public void setLink_window(List<RoomProfileLink.DataEntity.ConferenceItemEntity.WindowBean> link_window) {
            this.link_window = link_window;
        }

        public int getLink_line() {
            return link_line;
        }

        public void setLink_line(int link_line) {
            this.link_line = link_line;
        }
    }

    /**
     * Unlike RoomPackage and SetBodyEntity, this class is not static. It can only be created
     * through an existing RoomSetEntity, as outer.new StarItem(), and Java serialization writes
     * that enclosing object together with each item.
     */
    public class StarItem implements Serializable {
        private String starid;
        /**
         * An int, so 0 when unset.
         */
        private int follows; // 心动值

        public String getStarid() {
            return starid;
        }

        public void setStarid(String starid) {
            this.starid = starid;
        }

        public int getFollows() {
            return follows;
        }

        public void setFollows(int follows) {
            this.follows = follows;
        }
    }


    /**
     * More namespace values declared after the nested classes; they are inlined into using classes
     * just like the constants at the top. ROOM_TOP_NOTICE is the one without the NS_ prefix.
     */
    public static final String NS_UPDATE = "snotice"; // 公告信息
    public static final String NS_UPACT = "upact"; // 获取活动条数
    public static final String NS_LINK_WINDOW = "link_window"; // 连麦窗口切换
    public static final String NS_USER_EXIT = "user_exit"; // 观察者退出
    public static final String NS_LINK_NUM = "link_num"; // 连麦人数
    public static final String NS_LINK_SUCCESS = "link_success"; // 同意连麦
    public static final String NS_ENTERED = "entered";
    public static final String NS_RANK_CHANGE = "rank_change"; // 排名改变
    public static final String NS_STAR_INVITE_USER_LINK = "star_invite_user_link"; // 邀请 观察者
    public static final String NS_STAR_AGREE_LINK = "star_agree_link"; // 主播 收到 观察者同意连麦
    public static final String NS_WINDOW_SWITCH = "window_switch"; // 连麦窗口切换规则
    public static final String NS_RANK_CHG = "rank_chg"; // 多成员窗口变更
    public static final String NS_KICK = "kick";
    public static final String NS_STOPSHOW_KICKUSER_GIFT =
            "stopshow_kickuser_gift";
    public static final String NS_LINK_STOP = "link_stop";
    public static final String NS_USER_APPLY_STAR_LINK = "user_apply_star_link"; // 用户申请连麦主播
    public static final String NS_RANK = "rank"; // 送礼成员排名信息
    public static final String NS_PRANK = "prank"; // 主播排名信息
    public static final String NS_HIT = "hit";
    public static final String NS_PRODUCT_GIFT_UPDATE =
            "product_gift_update";
    public static final String NS_USER_APPLY_LINK = "user_apply_link"; // 用户申请走马灯
    public static final String NS_POSITION_CHANGE = "position_change"; // 排序改变
    public static final String NS_GUIDE = "guide";
    public static final String NS_REQUEST_CLOSE = "request_close";
    public static final String ROOM_TOP_NOTICE = "room_top_notice";
}
