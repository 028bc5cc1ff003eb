/*
 * Builds a message-state request whose action is ProtocolKeys.MSG_STATE and which carries a state
 * value, a JSON array of message ids and an unread count as fields. Each setter writes one field
 * and discards any JSONException, so on failure that field is left as it was.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.imjson.client.protocol.ProtocolKeys;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgStatePacket extends WaitResultPacket {

    public static final Parcelable.Creator<MsgStatePacket> CREATOR
            = new Parcelable.Creator<MsgStatePacket>() {
        @Override
        public MsgStatePacket createFromParcel(Parcel in) {
            return new MsgStatePacket(in);
        }

        @Override
        public MsgStatePacket[] newArray(int size) {
            return new MsgStatePacket[size];
        }
    };

    public MsgStatePacket() {
        super();
        setAction(ProtocolKeys.MSG_STATE);
    }

    public MsgStatePacket(String id) {
        super(id);
        setAction(ProtocolKeys.MSG_STATE);
    }

    public void setState(String state) {
        try {
            putField(ProtocolKeys.STATE, (Object) state);
        } catch (JSONException e) {
        }
    }

    public void setMsgIds(String[] msgIds) {
        JSONArray ids = new JSONArray();
        // Null entries are skipped, so {"a", null, "b"} becomes ["a","b"]; an empty array writes
        // an empty JSON array, and a null array throws NullPointerException.
        for (String msgId : msgIds) {
            if (msgId != null) {
                ids.put(msgId);
            }
        }
        try {
            putField(ProtocolKeys.MSG_ID, ids);
        } catch (JSONException e) {
        }
    }

    public void setUnread(int unread) {
        try {
            putField(ProtocolKeys.UNREAD, unread);
        } catch (JSONException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected MsgStatePacket(Parcel in) {
        super(in);
        // Re-applied after super(in) so a rebuilt packet keeps the msgst action.
        setAction(ProtocolKeys.MSG_STATE);
    }

}
