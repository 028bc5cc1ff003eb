/*
 * Defines the pong packet, the reply to a ping, with action "po"; Parcel handling is left entirely
 * to the parent.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PongPacket协议封装类
 */
public class PongPacket extends IMJPacket {

    public PongPacket() {
        super();
        setAction("po");
    }

    @Override
    public byte[] sauthBytes(int version) {
        // Versions 2 and 3 get the one-byte array {1}; any other version, such as 1, falls back to
        // the parent's bytes.
        if (version == 2 || version == 3) {
            return new byte[]{1};
        }
        return super.sauthBytes(version);
    }

    public static final Parcelable.Creator<PongPacket> CREATOR
            = new Parcelable.Creator<PongPacket>() {
        @Override
        public PongPacket createFromParcel(Parcel in) {
            return new PongPacket(in);
        }

        @Override
        public PongPacket[] newArray(int size) {
            return new PongPacket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected PongPacket(Parcel in) {
        super(in);
        // Restored after super(in) so a rebuilt packet still reports "po".
        setAction("po");
    }

}
