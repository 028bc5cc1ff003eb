/*
 * Parcelable pair of an IM server host and port. UserSession, BackupIms and UserManager build it
 * from login, backup or address data, and it is serialized by Parcel and, inside UserSession, by
 * Gson.
 */
package com.talvetra.molive.account;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSessionIMServer implements Parcelable {



    private String host;
    /**
     * Stays 0 when never set.
     */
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



    /**
     * Reads the host and then the port, matching writeToParcel, so the two must change together.
     */
    public static final Creator<UserSessionIMServer> CREATOR = new Creator<UserSessionIMServer>() {
        @Override
        public UserSessionIMServer createFromParcel(Parcel in) {
            UserSessionIMServer vo = new UserSessionIMServer();
            vo.setHost(in.readString());
            vo.setPort(in.readInt());
            return vo;
        }

        @Override
        public UserSessionIMServer[] newArray(int size) {
            return new UserSessionIMServer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(host);
        parcel.writeInt(port);
    }

    @Override
    public String toString() {
        return "ImsEntity{" +
                "host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
