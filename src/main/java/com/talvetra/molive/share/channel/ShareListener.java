/*
 * Callback reporting how a share ended: succeeded, failed or was cancelled.
 */
package com.talvetra.molive.share.channel;

public interface ShareListener {
    void onSuccess();


    void onFailure();

    void onCancel();


}
