/*
 * Holds one share's text and optional media object, checks that the share is not empty, and copies
 * both to and from a Bundle under the SdkConstants keys.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

import com.talvetra.momo.sdk.auth.SdkConstants;
import com.talvetra.momo.sdk.utils.MLog;
import com.talvetra.momo.util.StringUtils;

/**
 * The text and media object of one share.
 */
public class MomoMessage {
    private String textContent;
    private MomoBaseObject mediaObject;

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setMediaObject(MomoBaseObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MomoBaseObject getMediaObject() {
        return mediaObject;
    }

    /** The media object's type, or 0 (text) for a text-only message. */
    public int getType() {
        return mediaObject == null ? 0 : mediaObject.getObjectType();
    }

    public boolean checkArgs() {
        // A text-only message is valid only when its text is non-empty. When a media object is
        // present, the text is not checked and the object's own checkArgs decides.
        if (mediaObject == null) {
            if (StringUtils.isEmpty(textContent)) {
                MLog.e("MomoMessage-checkArgs fail, message is empty");
                return false;
            }
            return true;
        }
        return mediaObject.checkArgs();
    }

    public void toBundle(Bundle bundle) {
        // Text is written even when null. The media key is written only when a media object is
        // present, so toObject on such a bundle gets null for the media object.
        bundle.putString(SdkConstants.MESSAGE_TEXT_KEY, textContent);
        if (mediaObject != null) {
            bundle.putParcelable(SdkConstants.MESSAGE_MEDIA_KEY, mediaObject);
        }
    }

    /**
     * Overwrites both fields from the bundle and returns this instance.
     */
    public MomoMessage toObject(Bundle bundle) {
        textContent = bundle.getString(SdkConstants.MESSAGE_TEXT_KEY);
        mediaObject = bundle.getParcelable(SdkConstants.MESSAGE_MEDIA_KEY);
        return this;
    }
}
