/*
 * Wraps a music recommendation list item so it can cross Android Parcel boundaries, adding selectd
 * and loaded ints to the inherited track name, url and id. setData copies an existing list item in
 * and writeToParcel flattens the five values. The Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.talvetra.honeyapp.api.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 可Parcelabel的音乐推荐实体
 */

public class MusicCommendParcelabeEntity extends MusicRecommendIndex.DataEntity.ListsEntity implements Parcelable, ICommonBean {
    private int selectd;
    private int loaded;

    public MusicCommendParcelabeEntity() {
    }

    /**
     * Reads strictly in the order writeToParcel writes: three strings, then selectd, then loaded;
     * reordering either side shifts every later value.
     */
    public MusicCommendParcelabeEntity(Parcel in) {
        this.setTrack_name(in.readString());
        this.setTrack_url(in.readString());
        this.setTrack_id(in.readString());
        this.setSelectd(in.readInt());
        this.setLoaded(in.readInt());
    }

    /**
     * A null argument leaves this object unchanged; selectd and loaded are never copied, so they
     * keep their current values.
     */
    public void setData(MusicRecommendIndex.DataEntity.ListsEntity data) {
        if (data != null) {
            this.setTrack_name(data.getTrack_name());
            this.setTrack_url(data.getTrack_url());
            this.setTrack_id(data.getTrack_id());
        }
    }

    /************
     * getter   *
     * setter   *
     ************/

    public int getSelectd() {
        return selectd;
    }

    public void setSelectd(int selectd) {
        this.selectd = selectd;
    }

    public int getLoaded() {
        return loaded;
    }

    public void setLoaded(int loaded) {
        this.loaded = loaded;
    }

    /************
     * parcelable      ,toString  *
     ************/
    public static final Creator<MusicCommendParcelabeEntity> CREATOR = new Creator<MusicCommendParcelabeEntity>() {
        @Override
        public MusicCommendParcelabeEntity createFromParcel(Parcel in) {
            return new MusicCommendParcelabeEntity(in);
        }

        @Override
        public MusicCommendParcelabeEntity[] newArray(int size) {
            return new MusicCommendParcelabeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the inherited fields directly rather than through getters; adding a field here
        // needs a matching read, in the same position, in the Parcel constructor.
        dest.writeString(this.track_name);
        dest.writeString(this.track_url);
        dest.writeString(this.track_id);
        dest.writeInt(this.selectd);
        dest.writeInt(this.loaded);
    }

    @Override
    public String toString() {
        return "MusicCommendParcelabeEntity{" +
                "track_name='" + track_name + '\'' +
                ", track_url='" + track_url + '\'' +
                ", track_id='" + track_id + '\'' +
                ", selectd='" + selectd + '\'' +
                ", loaded=" + loaded +
                '}';
    }
}
