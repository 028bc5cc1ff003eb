/*
 * Webpage payload for a share message. Its URL, thumbnail bytes, title and description live in
 * inherited MomoBaseObject fields, so the Parcel constructor and writeToParcel only delegate to
 * the base class.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.momo.util.StringUtils;
import com.talvetra.momo.sdk.utils.MLog;

public class MomoWebpageObject extends MomoBaseObject {
    public static final Parcelable.Creator CREATOR = new MomoWebpageObjectCreator();

    public MomoWebpageObject() {
    }

    public MomoWebpageObject(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected final boolean checkArgs() {
        // The checks run in order, and the first failure logs and returns false. They require a
        // non-empty actionUrl, a non-null thumbnail of at most 32768 bytes (an empty array
        // passes), then a non-empty title and description.
        if (StringUtils.isEmpty(actionUrl)) {
            MLog.e("MomoWebpageObject-checkArgs fail, actionUrl is invalid");
            return false;
        }
        if (thumbData == null || thumbData.length > 32768) {
            MLog.e("MomoWebpageObject-checkArgs fail, thumbData is invalid,size is "
                    + (thumbData == null ? -1 : thumbData.length) + "! more then 32768.");
            return false;
        }
        if (StringUtils.isEmpty(title)) {
            MLog.e("MomoWebpageObject-checkArgs fail, title is invalid");
            return false;
        }
        if (StringUtils.isEmpty(description)) {
            MLog.e("MomoWebpageObject-checkArgs fail, description is invalid");
            return false;
        }
        return true;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getObjectType() {
        // 2 sets this apart from MomoTextObject, which returns 0.
        return 2;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public String getTitle() {
        return title;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
    }
}
