/*
 * Parcelable holder for a list of IM server host and port entries. setImsFromBackup and
 * setImsFromHosts each replace the list with new UserSessionIMServer copies built from their
 * source. The list is written and read as a typed list through UserSessionIMServer.CREATOR.
 */
package com.talvetra.molive.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.api.beans.UserBackupIms;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含多个IM服务信息
 */
public class BackupIms implements Parcelable {

    private List<UserSessionIMServer> ims;

    public void setIms(List<UserSessionIMServer> ims) {
        this.ims = ims;
    }


    public List<UserSessionIMServer> getIms() {
        return ims;
    }


    /**
     * A null argument leaves the current list unchanged; otherwise the old list is discarded, not
     * merged.
     */
    public void setImsFromBackup(UserBackupIms backupIms) {
        if (backupIms != null) {
            ims = new ArrayList<>();


            List<UserBackupIms.DataEntity> entries = backupIms.getData();
            for (UserBackupIms.DataEntity s : entries) {
                UserSessionIMServer sEntity = new UserSessionIMServer();
                sEntity.setHost(s.getHost());
                sEntity.setPort(s.getPort());
                ims.add(sEntity);
            }
        }
    }

    /**
     * Accepts any ImsAddress subtype and follows the same replace-or-keep rule as
     * setImsFromBackup.
     */
    public void setImsFromHosts(List<? extends ImsAddress> hosts) {
        if (hosts != null) {
            ims = new ArrayList<>();
            for (ImsAddress s : hosts) {
                UserSessionIMServer sEntity = new UserSessionIMServer();
                sEntity.setHost(s.getHost());
                sEntity.setPort(s.getPort());
                ims.add(sEntity);
            }
        }
    }


    /**
     * Always sets a newly created list on the result, filled from one typed list in the parcel.
     */
    public static final Creator<BackupIms> CREATOR = new Creator<BackupIms>() {
        @Override
        public BackupIms createFromParcel(Parcel in) {
            BackupIms vo = new BackupIms();
            List<UserSessionIMServer> list = new ArrayList<UserSessionIMServer>();
            in.readTypedList(list, UserSessionIMServer.CREATOR);
            vo.setIms(list);
            return vo;
        }

        @Override
        public BackupIms[] newArray(int size) {
            return new BackupIms[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Must stay in step with createFromParcel, which reads exactly one typed list.
        parcel.writeTypedList(ims);

    }

    @Override
    public String toString() {
        return "BackupIms{" +
                ", ims=" + ims +
                '}';
    }
}
