/*
 * Wraps a packet type that adds no fields and, unlike the other packet classes here, sets no
 * action, so it keeps whatever action IMJPacket gives by default. Its Parcel creator and
 * writeToParcel only pass through to the parent.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QuitListPacket协议封装类
 */
public class QuitListPacket extends IMJPacket {

    public QuitListPacket() {
        super();
    }

    public static final Parcelable.Creator<QuitListPacket> CREATOR
            = new Parcelable.Creator<QuitListPacket>() {
        @Override
        public QuitListPacket createFromParcel(Parcel in) {
            return new QuitListPacket(in);
        }

        @Override
        public QuitListPacket[] newArray(int size) {
            return new QuitListPacket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected QuitListPacket(Parcel in) {
        super(in);
    }

}
