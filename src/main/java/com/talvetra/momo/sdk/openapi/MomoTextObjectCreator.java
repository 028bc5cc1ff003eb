/*
 * Parcelable creator behind MomoTextObject.CREATOR. It rebuilds an object through MomoTextObject's
 * Parcel constructor and allocates typed arrays for the framework.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Parcel;
import android.os.Parcelable;

final class MomoTextObjectCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new MomoTextObject(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MomoTextObject[size];
    }
}
