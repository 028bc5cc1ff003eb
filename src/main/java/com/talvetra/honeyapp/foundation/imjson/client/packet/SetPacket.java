/*
 * A request packet with action "set" and an "ns" field, which waits for its reply using the
 * inherited wait logic. matchReceive builds an error from the reply's "ec" and "em" fields before
 * passing the reply on. sendAndCheck then rethrows that error once the wait returns, so a failure
 * reply reaches the caller as an exception.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.CodedException;

import org.json.JSONException;

public class SetPacket extends WaitResultPacket {
	private Exception error = null;
	
	public static final Parcelable.Creator<SetPacket> CREATOR = new Parcelable.Creator<SetPacket>() {

		@Override
		public SetPacket createFromParcel(Parcel parcel) {
			return new SetPacket(parcel);
		}

		@Override
		public SetPacket[] newArray(int size) {
			return new SetPacket[size];
		}
	};

	public SetPacket() {
		super();
		setAction("set");
		setNameSpace("");
	}
	protected SetPacket(Parcel parcel) {
		super(parcel);
		setAction("set");
		setNameSpace("");
	}
	
	public void setNameSpace(String namespace) {
		try {
			put("ns", (Object) namespace);
		} catch (JSONException e) {
		}
	}
	
	@Override
	@Deprecated
	public IMJPacket sendAndWait(AbstractConnection conn) throws Exception {
		return super.sendAndWait(conn);
	}
	
	/**
	 * A timeout or cancellation makes the inherited wait throw first, so error is only checked
	 * after a reply has been stored.
	 */
	public void sendAndCheck(AbstractConnection conn) throws Exception {
		super.sendAndWait(conn);
		if(error!=null) {
			throw error;
		}
	}
	
	@Override
	public boolean matchReceive(IMJPacket receivePacket) throws JSONException, Exception {
		// An "ec" field marks a failed reply; when "em" is absent, optString supplies an empty
		// message.
		if(receivePacket.has("ec")) {
			error = new CodedException(receivePacket.getInt("ec"), receivePacket.optString("em"));
		}
		return super.matchReceive(receivePacket);
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
