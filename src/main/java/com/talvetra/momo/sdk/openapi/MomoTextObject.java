/*
 * Text payload for a share message that travels through a Parcel. Both the Parcel constructor and
 * writeToParcel handle the base fields first and the text string second.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.momo.util.StringUtils;
import com.talvetra.momo.sdk.utils.MLog;

public class MomoTextObject extends MomoBaseObject {
    public static final Parcelable.Creator CREATOR = new MomoTextObjectCreator();

    /**
     * Starts empty, so checkArgs fails until setText supplies non-empty text.
     */
    private String text = "";

    public MomoTextObject() {
    }

    public MomoTextObject(Parcel parcel) {
        super(parcel);
        // Must be read after super(parcel) to match writeToParcel, which writes the base fields
        // before the text.
        text = parcel.readString();
    }

    @Override
    protected final boolean checkArgs() {
        if (StringUtils.isEmpty(text)) {
            MLog.e("TextObject-checkArgs fail, text is invalid");
            return false;
        }
        return true;
    }

    @Override
    public int getObjectType() {
        // 2 is used by MomoWebpageObject, so this 0 tells the two payload kinds apart.
        return 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeString(text);
    }
}
