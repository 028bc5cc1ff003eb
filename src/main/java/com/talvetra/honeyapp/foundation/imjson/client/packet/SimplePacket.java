/*
 * Wraps a single string as packet content that can cross Android process boundaries as a
 * Parcelable; the string is the only state written to and read from the parcel.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

public class SimplePacket implements Parcelable, PacketContent {
	private String message = null;
	
	public static final Parcelable.Creator<SimplePacket> CREATOR = new Parcelable.Creator<SimplePacket>() {

		@Override
		public SimplePacket createFromParcel(Parcel parcel) {
			return new SimplePacket(parcel);
		}

		@Override
		public SimplePacket[] newArray(int size) {
			return new SimplePacket[size];
		}
		
	};

	protected SimplePacket(Parcel parcel) {
		message = parcel.readString();
	}
	
	public SimplePacket(String message) {
		this.message = message;
	}

	@Override
	public String getText() {
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}

	@Override
	public byte[] getBytes() {
		// Encodes with the platform default charset, and a null message throws here.
		return message.getBytes();
	}

	@Override
	public byte[] getBytesForVersion(int versionCode) {
		// Offers no version-specific encoding: every version code yields null.
		return null;
	}

}
