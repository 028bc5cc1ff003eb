/*
 * Holds one rank entry as four strings, including the score kept as text in score_str.
 * RoomSetEntity.SetBodyEntity keeps a list of these in its ranks field. Unset fields read as null,
 * and there is no logic beyond accessors.
 */
package com.talvetra.molive.im.packethandler.set.entity;

/**
 * 排行简略信息
 */

public class SimpleRankItem {
    private String avatar;
    private String nickname;
    private String momoid;
    private String score_str;

    public String getAvatar() {
        return avatar;
    }

    public String getMomoid() {
        return momoid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getScore_str() {
        return score_str;
    }

    public void setScore_str(String score_str) {
        this.score_str = score_str;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMomoid(String momoid) {
        this.momoid = momoid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
