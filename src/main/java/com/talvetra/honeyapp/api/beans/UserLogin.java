/*
 * Parses the login response. DataEntity carries the nickname, both momoid and guestid, a session
 * id, the login type, a first-login flag and a list of host and port pairs. getUserid picks which
 * id to use from login_type, and the two constants name result codes for an unregistered phone and
 * a wrong password.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.molive.account.UserManager;

import java.util.List;

public class UserLogin extends ApiBean {

    // 未注册手机号
    public static final int Not_register_phone = 50101;
    // 密码错误
    public static final int Wrong_password = 50102;

    /**
     * Null until set; UserWxRegister reuses this DataEntity type, so changes to it affect both
     * responses.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String nick;
        private String momoid;
        private String guestid;
        private String sessionid;
        private int login_type;
        private boolean first_login;
        /**
         * Each entry is a host string and an int port; the list stays null if never set.
         */
        private List<ImsEntity> ims;

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setMomoid(String momoid) {
            this.momoid = momoid;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public void setLogin_type(int login_type) {
            this.login_type = login_type;
        }

        public void setFirst_login(boolean first_login) {
            this.first_login = first_login;
        }

        public void setIms(List<ImsEntity> ims) {
            this.ims = ims;
        }

        public String getNick() {
            return nick;
        }

        public String getMomoid() {
            return momoid;
        }

        public String getSessionid() {
            return sessionid;
        }

        public int getLogin_type() {
            return login_type;
        }

        public boolean isFirst_login() {
            return first_login;
        }

        public List<ImsEntity> getIms() {
            return ims;
        }

        public String getGuestid() {
            return guestid;
        }

        public void setGuestid(String guestid) {
            this.guestid = guestid;
        }

        /**
         * Returns guestid when login_type is 4 and momoid otherwise; with login_type left at its
         * default 0 the result is momoid, and with 4 and no guestid set the result is null.
         */
        public String getUserid() {
            int login_type = this.login_type;
            UserManager.getInstance();
            // login type 4: guest login
            if (login_type == 4) {
                return getGuestid();
            } else {
                return getMomoid();
            }
        }

        /**
         * port is an int with no range check, and a port that was never set reads as 0.
         */
        public static class ImsEntity {
            private String host;
            private int port;

            public void setHost(String host) {
                this.host = host;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public String getHost() {
                return host;
            }

            public int getPort() {
                return port;
            }
        }
    }


}
