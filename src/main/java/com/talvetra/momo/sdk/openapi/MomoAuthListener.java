/*
 * Callbacks for one authorization attempt: success with the result extras, user cancel, or failure
 * with a message.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

import com.talvetra.momo.sdk.exception.MomoAuthException;

public interface MomoAuthListener {
    public void onMomoAuthComplete(Bundle values);

    public void onMomoAuthCanceld();

    public void onMomoAuthException(MomoAuthException e);
}
