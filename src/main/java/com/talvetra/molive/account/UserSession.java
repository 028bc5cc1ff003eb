/*
 * Parcelable record of the logged-in user: nick, user id, session id, channel flag, user type and
 * IM server list. updateFromLogin fills these from login data, rebuilding the server list.
 * UserManager passes its device tag as the channel flag and its login type as the user type, and
 * persists the whole object as Gson JSON, so renaming fields changes the stored format.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.talvetra.molive.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.api.beans.UserLogin;

import java.util.ArrayList;
import java.util.List;

public class UserSession implements Parcelable {

    private String nick;
    private String userId;
    private String sessionId;
    private String channelFlag;
    private int userType;


    /**
     * Null on a new instance until updateFromLogin, setIms or unparceling sets it.
     */
    private List<UserSessionIMServer> ims;


    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public void setSessionId(String sessionid) {
        this.sessionId = sessionid;
    }

    public void setIms(List<UserSessionIMServer> ims) {
        this.ims = ims;
    }

    public String getNick() {
        return nick;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<UserSessionIMServer> getIms() {
        return ims;
    }

    public String getChannelFlag() {
        return channelFlag;
    }

    public void setChannelFlag(String cflag) {
        this.channelFlag = cflag;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int usertype) {
        this.userType = usertype;
    }




    /**
     * A null entity leaves every field untouched. Otherwise all fields are overwritten, and the
     * server list is rebuilt from scratch, so servers from an earlier login do not linger.
     */
    public void updateFromLogin(UserLogin.DataEntity entity, String cflag, int usertype) {
        if (entity != null) {
            setNick(entity.getNick());
            setUserId(entity.getUserid());

            setSessionId(entity.getSessionid());
            setChannelFlag(cflag);
            setUserType(usertype);

            ims = new ArrayList<>();


            List<UserLogin.DataEntity.ImsEntity> ims2 = entity.getIms();
            for (UserLogin.DataEntity.ImsEntity s : ims2) {
                UserSessionIMServer sEntity = new UserSessionIMServer();
                sEntity.setHost(s.getHost());
                sEntity.setPort(s.getPort());
                ims.add(sEntity);
            }
        }
    }

    /**
     * Reads the four strings, then the int, then the typed list, in exactly the order
     * writeToParcel writes them; any mismatch would shift every later field.
     */
    public static final Creator<UserSession> CREATOR = new Creator<UserSession>() {
        @Override
        public UserSession createFromParcel(Parcel in) {
            UserSession vo = new UserSession();
            vo.setNick(in.readString());
            vo.setUserId(in.readString());
            vo.setSessionId(in.readString());
            vo.setChannelFlag(in.readString());
            vo.setUserType(in.readInt());
            List<UserSessionIMServer> list = new ArrayList<UserSessionIMServer>();
            in.readTypedList(list, UserSessionIMServer.CREATOR);
            vo.setIms(list);
            return vo;
        }

        @Override
        public UserSession[] newArray(int size) {
            return new UserSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(nick);
        parcel.writeString(userId);
        parcel.writeString(sessionId);
        parcel.writeString(channelFlag);
        parcel.writeInt(userType);
        // Written last to match the final readTypedList in CREATOR.
        parcel.writeTypedList(ims);

    }

    @Override
    public String toString() {
        return "UserSession{" +
                "nick='" + nick + '\'' +
                ", userid='" + userId + '\'' +
                ", sessionid='" + sessionId + '\'' +
                ", cflag='" + channelFlag + '\'' +
                ", usertype=" + userType +
                ", ims=" + ims +
                '}';
    }
}
