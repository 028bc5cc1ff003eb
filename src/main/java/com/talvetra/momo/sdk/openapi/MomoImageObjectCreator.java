/*
 * A Parcelable creator that rebuilds a MomoImageObject from a parcel and allocates arrays of that
 * type.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Parcel;
import android.os.Parcelable;

final class MomoImageObjectCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new MomoImageObject(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MomoImageObject[size];
    }
}
