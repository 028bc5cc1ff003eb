/*
 * Holds the fields that every shareable media object carries and writes them to a Parcel.
 * Subclasses supply the argument check and the type code that a message reports.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the media objects that a share message carries.
 */
public abstract class MomoBaseObject implements Parcelable {
    protected String title;
    protected String description;
    protected String actionUrl;
    protected byte[] thumbData;

    public MomoBaseObject() {
    }

    /**
     * Reads the four fields in exactly the order that writeToParcel writes them. Changing one
     * order without the other garbles every object rebuilt from a parcel.
     */
    public MomoBaseObject(Parcel source) {
        title = source.readString();
        description = source.readString();
        actionUrl = source.readString();
        thumbData = source.createByteArray();
    }

    protected abstract boolean checkArgs();

    /** 0 text, 1 image, 2 web page. */
    public abstract int getObjectType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(actionUrl);
        dest.writeByteArray(thumbData);
    }
}
