/*
 * Defines the ping packet with action "pi" and an always-empty payload. For sauth versions 2 and 3
 * it supplies the single byte 1 instead of the parent's bytes, and it writes nothing extra to a
 * Parcel.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

public class PingPacket extends IMJPacket {

    /**
     * Package-private and only ever set to a zero-length array here; getPayload returns this same
     * array.
     */
    byte[] payload;

    public PingPacket() {
        super();
        setAction("pi");
        payload = new byte[0];
    }

    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public byte[] sauthBytes(int version) {
        if (version == 2 || version == 3) {
            return new byte[]{1};
        }
        return super.sauthBytes(version);
    }

    public static final Parcelable.Creator<PingPacket> CREATOR
            = new Parcelable.Creator<PingPacket>() {
        @Override
        public PingPacket createFromParcel(Parcel in) {
            return new PingPacket(in);
        }

        @Override
        public PingPacket[] newArray(int size) {
            return new PingPacket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected PingPacket(Parcel in) {
        super(in);
        setAction("pi");
        payload = new byte[0];
    }
}
