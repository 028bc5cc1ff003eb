/*
 * Extends ApiBean with a data object holding a register flag and five strings (tmpid, sessionid,
 * nick, avatar, sex), each exposed through a plain getter and setter pair.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class AccountLoginWRegisterStatus extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * Primitive, so it reads false when never set, which cannot be told apart from an explicit
         * false; its getter is isRegister, following the boolean bean convention.
         */
        private boolean register;
        private String tmpid;
        private String sessionid;
        private String nick;
        private String avatar;
        /**
         * Kept as free text with no value check here; this and the other four strings stay null
         * until their setters run.
         */
        private String sex;

        public boolean isRegister() {
            return register;
        }

        public void setRegister(boolean register) {
            this.register = register;
        }

        public String getTmpid() {
            return tmpid;
        }

        public void setTmpid(String tmpid) {
            this.tmpid = tmpid;
        }

        public String getSessionid() {
            return sessionid;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
