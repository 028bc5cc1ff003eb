/*
 * Parses a clickable action, made of text, type, extension and identifier, from either of two
 * string forms. The JSON form keeps the fields in an object under "m" with the keys t, a, prm and
 * a_id. The bracketed form "[text|type|extension|identifier]" is the same shape toString prints,
 * so a printed action can be parsed again. Parcelable support writes and reads the four strings in
 * one fixed order.
 */
package com.talvetra.molive.im.packethandler.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Action implements Parcelable,Serializable {
    private static TaggedLogger log = new TaggedLogger(Action.class.getSimpleName());
    /**
     * Text starts as an empty string, while the other fields stay null until they are parsed or
     * read.
     */
    public String text = "";
    public String type;
    public String extension;
    public String identifier;

    @Override
    public String toString() {
        return "[" + text + "|" + type + "|" + extension + "|" + identifier + "]";
    }

    public static Action parse(String actionString) {
        log.info("action-->pos 1");
        Action action = null;
        if (StringUtils.isNotEmpty(actionString) && DeviceInfoUtil.isValidJson(actionString)) {
            log.info("action-->pos 2");
            try {
                log.info("action-->pos 3");
                action = new Action();
                // If "m" is absent, gotojson is null, and the resulting exception is caught below,
                // which makes the result null.
                JSONObject gotojson  = new JSONObject(actionString).optJSONObject("m");
                action.text = gotojson.optString("t", "");
                action.type = gotojson.optString("a", "");
                action.extension = gotojson.optString("prm", "");
                action.identifier = gotojson.optString("a_id", "");
                log.info("action-->pos 4");
            } catch (Throwable e) {
                log.info("action-->pos 5");
                action = null;
            }
        } else {
            // For "[Go|open|x]", the brackets are stripped and the rest is split on an escaped
            // pipe. That gives text "Go", type "open" and extension "x", with identifier left
            // null.
            if (StringUtils.isNotEmpty(actionString) && actionString.startsWith("[") && actionString.endsWith("]")) {
                action = new Action();
                StringBuilder ss = new StringBuilder(actionString);
                ss.deleteCharAt(0);
                ss.deleteCharAt(ss.length() - 1);

                String[] res = ss.toString().split("\\|");
                // Split drops trailing empty parts, so "[Go|open||]" yields only two parts, and
                // "[Go]" yields one part and therefore null.
                if (res.length < 2) {
                    action = null;
                } else {
                    action.text = res[0];
                    action.type = res[1];
                    if (res.length > 2) {
                        action.extension = res[2];
                    }

                    if (res.length > 3) {
                        action.identifier = res[3];
                    }
                }
            } else {
                action = null;
            }
        }

        return action;
    }





    /***************************************Parcelable*** START ***********************************************/



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in the same order readFromParcel reads them, or the values
        // end up in the wrong fields.
        dest.writeString(this.text);
        dest.writeString(this.type);
        dest.writeString(this.extension);
        dest.writeString(this.identifier);
    }

    public void readFromParcel(Parcel source) {
        this.text = source.readString();
        this.type = source.readString();
        this.extension = source.readString();
        this.identifier = source.readString();
    }

    public Action() {
    }

    /**
     * Android uses this creator to rebuild Action instances and arrays from a Parcel.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            Action action = new Action();
            action.readFromParcel(source);
            return action;
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /******************************************Parcelable*** END **********************************************/
}
