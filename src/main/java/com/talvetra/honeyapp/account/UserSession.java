/*
 * Holds a logged-in user's nick, user id, session id, flag, user type and list of IM server
 * addresses, and implements Parcelable so the session can be passed through Android parcels.
 * loadFromLogin fills it from a login response. writeToParcel and CREATOR must write and read the
 * fields in the same order.
 */
package com.talvetra.honeyapp.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.molive.account.UserSessionIMServer;

import java.util.ArrayList;
import java.util.List;

public class UserSession implements Parcelable {

    private String nick;

    private String userid;

    private String sessionid;
    private String cflag;
    private int usertype;

    /**
     * Null until loadFromLogin or setIms runs; a session rebuilt by CREATOR always has a non-null
     * list.
     */
    private List<UserSessionIMServer> ims;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUserid(String uid) {
        this.userid = uid;
    }

    public void setSessionid(String str) {
        this.sessionid = str;
    }

    public void setIms(List<UserSessionIMServer> ims) {
        this.ims = ims;
    }

    public String getNick() {
        return nick;
    }

    public String getUserid() {
        return userid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public List<UserSessionIMServer> getIms() {
        return ims;
    }

    public String getCflag() {
        return cflag;
    }

    public void setCflag(String cflag) {
        this.cflag = cflag;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    /**
     * Does nothing when data is null, leaving earlier values in place. Otherwise it copies nick,
     * userid and sessionid, takes cflag and usertype from the arguments, and rebuilds ims from
     * scratch, copying only host and port of each entry. data.getIms() must return a list, because
     * the loop iterates it directly.
     */
    public void loadFromLogin(UserLogin.DataEntity data, String cflag, int usertype){
        if (data != null){
            setNick(data.getNick());
            setUserid(data.getUserid());
            setSessionid(data.getSessionid());
            setCflag(cflag);
            setUsertype(usertype);
            this.ims = new ArrayList<>();
            List<UserLogin.DataEntity.ImsEntity> apiIms = data.getIms();
            for (UserLogin.DataEntity.ImsEntity im : apiIms){
                UserSessionIMServer myIM = new UserSessionIMServer();
                myIM.setHost(im.getHost());
                myIM.setPort(im.getPort());
                this.ims.add(myIM);
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match readSession exactly: four strings, then the int, then the typed
        // list. A new field has to be added at the same position in both methods.
        parcel.writeString(nick);
        parcel.writeString(userid);
        parcel.writeString(sessionid);
        parcel.writeString(cflag);
        parcel.writeInt(usertype);
        parcel.writeTypedList(ims);
    }

    /**
     * The Parcel framework uses this to rebuild sessions; it delegates to readSession and
     * newSessionArray.
     */
    public static final Creator<UserSession> CREATOR = new Creator<UserSession>() {

        @Override
        public UserSession createFromParcel(Parcel source) {
            return readSession(source);
        }

        @Override
        public UserSession[] newArray(int size) {
            return newSessionArray(size);
        }

        public UserSession readSession(Parcel in) {

            UserSession userSession = new UserSession();

            userSession.setNick(in.readString());
            userSession.setUserid(in.readString());
            userSession.setSessionid(in.readString());
            userSession.setCflag(in.readString());
            userSession.setUsertype(in.readInt());
            // A fresh list is created before reading, so the restored session never shares a list
            // with another object and its ims is never null.
            List<UserSessionIMServer> ims = new ArrayList<>();
            in.readTypedList(ims,UserSessionIMServer.CREATOR);
            userSession.setIms(ims);

            return userSession;
        }

        public UserSession[] newSessionArray(int size) {
            return new UserSession[size];
        }

    };

    @Override
    public String toString() {
        return "UserSession{" +
                "nick='" + nick + '\'' +
                ", userid='" + userid + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", cflag='" + cflag + '\'' +
                ", usertype=" + usertype +
                ", ims=" + ims +
                '}';
    }
}
