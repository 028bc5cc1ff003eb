/*
 * Represents the reply packet: both constructors fix its action to "ret", and the Parcelable
 * creator rebuilds it from a Parcel, adding no fields beyond what IMJPacket already writes and
 * reads.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackPacket extends IMJPacket {

    public FeedbackPacket() {
        super();
        setAction("ret");
    }

    public static final Parcelable.Creator<FeedbackPacket> CREATOR
            = new Parcelable.Creator<FeedbackPacket>() {
        @Override
        public FeedbackPacket createFromParcel(Parcel in) {
            return new FeedbackPacket(in);
        }

        @Override
        public FeedbackPacket[] newArray(int size) {
            return new FeedbackPacket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected FeedbackPacket(Parcel in) {
        super(in);
        // Set after super(in) so a rebuilt packet carries "ret" whatever the parcel held.
        setAction("ret");
    }

}
