/*
 * A "msg-fin" packet that carries a JSON object of list versions under "lvs". Once the send and
 * wait finish, it folds those versions into the given SyncProperties and saves them to disk. The
 * combined "lvs" entry is dropped and each list type becomes its own key, read later through
 * getListVersion. Across parcels the properties travel as a Parcelable and the versions as JSON
 * text.
 */
package com.talvetra.honeyapp.foundation.imjson.client.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncLvsPacket extends WaitResultPacket {
	SyncProperties properties = null;
	JSONObject lvs = null;
	public static final Parcelable.Creator<SyncLvsPacket> CREATOR = new Parcelable.Creator<SyncLvsPacket>() {

		@Override
		public SyncLvsPacket createFromParcel(Parcel parcel) {
			return new SyncLvsPacket(parcel);
		}

		@Override
		public SyncLvsPacket[] newArray(int size) {
			return new SyncLvsPacket[size];
		}
		
	};
	
	protected SyncLvsPacket(Parcel parcel) {
		super(parcel);
		// Read after super so the order matches writeToParcel.
		properties = (SyncProperties)parcel.readParcelable(SyncProperties.class.getClassLoader());
		String lvsJson = parcel.readString();
		// A null string means no versions were set; JSON that fails to parse also leaves lvs null.
		if (lvsJson != null) {
			try {
				lvs = new JSONObject(lvsJson);
			} catch (JSONException e) {
			}
		}
		setAction("msg-fin");
	}
	
	public SyncLvsPacket(SyncProperties properties) {
		this.properties = properties;
		
		setAction("msg-fin");
	}
	
	public void setLvs(JSONObject lvs) {
		try {
			// The field is assigned only after put succeeds, so it matches what the packet body
			// carries.
			put("lvs",lvs);
			this.lvs = lvs;
		} catch (JSONException e) {
		}
	}
	
	@Override
	public IMJPacket sendAndWait(AbstractConnection conn) throws Exception {
		// If the wait throws, for example on timeout, none of the updates below are applied.
		IMJPacket result = super.sendAndWait(conn);
		// Example: lvs {"chat":5} removes "lvs" and stores key chat with the text "5".
		properties.setListVersions(null);
		if (lvs != null) {
			for(Iterator<?> i = lvs.keys();i.hasNext();) {
				String listType = (String)i.next();
				properties.put(listType, lvs.get(listType));
			}
		}
		// A failed save is only printed; the reply is still returned.
		try {
			properties.save();
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(properties, 0);
		dest.writeString(lvs != null ? lvs.toString() : null);
	}
}
