/*
 * Flat bean for a user's profile row: each field has a plain getter and setter, and nothing is
 * computed. Unset strings read null and unset numbers read 0.
 */
package com.talvetra.molive.data.entity;

/**
 * A live user's profile row (user_profile).
 */
public class UserInfoEntity extends BaseEntity {

    /**
     * Through BaseEntity the class is Serializable without an explicit serialVersionUID, so the
     * default one is derived from the class's shape. Adding, removing or retyping fields here
     * changes it, and older Java-serialized copies then fail to read.
     */
    private String userId;
    private String nick;
    private String sign;
    private String photo;
    private String sex;
    private int type;
    /**
     * Fortune and charm are ints, while thumbs, balance, follows and fans below are strings.
     * Counts taken from those must be parsed by the caller, and nothing here checks that they hold
     * numbers.
     */
    private int fortune;
    private int charm;
    private String thumbs;
    private String balance;
    private String follows;
    private String fans;
    /**
     * Followed is an int rather than a boolean; this class defines no meaning for its values.
     */
    private int followed;
    private String newmsg;
    /**
     * The three actions fields are independent strings with no format enforced here.
     */
    private String actionsRoom;
    private String actionsMsg;
    private String actionsApply;
    private String displayid;
    /**
     * BirthdaySec and age are stored separately: setting one does not update the other, so a
     * caller that changes the birthday must also set age if both are read.
     */
    private long birthdaySec;
    private int age;
    /**
     * pushEnable and the two isOpen fields are ints, not booleans, so a caller tests them against
     * numbers; no range is enforced.
     */
    private int pushEnable;
    private int isOpenFansList;
    private int isOpenFollowsList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFortune() {
        return fortune;
    }

    public void setFortune(int fortune) {
        this.fortune = fortune;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getFollows() {
        return follows;
    }

    public void setFollows(String follows) {
        this.follows = follows;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public String getNewmsg() {
        return newmsg;
    }

    public void setNewmsg(String newmsg) {
        this.newmsg = newmsg;
    }

    public String getActionsRoom() {
        return actionsRoom;
    }

    public void setActionsRoom(String actionsRoom) {
        this.actionsRoom = actionsRoom;
    }

    public String getActionsMsg() {
        return actionsMsg;
    }

    public void setActionsMsg(String actionsMsg) {
        this.actionsMsg = actionsMsg;
    }

    public String getActionsApply() {
        return actionsApply;
    }

    public void setActionsApply(String actionsApply) {
        this.actionsApply = actionsApply;
    }

    public String getDisplayid() {
        return displayid;
    }

    public void setDisplayid(String displayid) {
        this.displayid = displayid;
    }

    public long getBirthdaySec() {
        return birthdaySec;
    }

    public void setBirthdaySec(long birthdaySec) {
        this.birthdaySec = birthdaySec;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getPushEnable() {
        return pushEnable;
    }

    public void setPushEnable(int pushEnable) {
        this.pushEnable = pushEnable;
    }

    public int getIsOpenFansList() {
        return isOpenFansList;
    }

    public void setIsOpenFansList(int isOpenFansList) {
        this.isOpenFansList = isOpenFansList;
    }

    public int getIsOpenFollowsList() {
        return isOpenFollowsList;
    }

    public void setIsOpenFollowsList(int isOpenFollowsList) {
        this.isOpenFollowsList = isOpenFollowsList;
    }
}
