/*
 * Binds a HoneySignUpProfileActivity$2 owner to one photo path and one AvatarUploadType, so that
 * every later click repeats the call with exactly those values. A different path or type needs a
 * new listener from create().
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

/**
 * Each instance keeps its own owner, photo path and upload type, and passes them with the clicked
 * view to access$7600.
 */
final class SignUpProfileRetryUploadClickListener implements View.OnClickListener {
    private final HoneySignUpProfileActivity$2 owner;
    /**
     * Stored as given and not checked for null here, so whatever the creator passed reaches
     * access$7600 on every click.
     */
    private final String photoPath;
    private final HoneySignUpProfileActivity.AvatarUploadType uploadType;

    private SignUpProfileRetryUploadClickListener(HoneySignUpProfileActivity$2 owner, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadType) {
        this.owner = owner;
        this.photoPath = photoPath;
        this.uploadType = uploadType;
    }

    /**
     * Each call returns a new, separate listener; two listeners made with different paths never
     * share values.
     */
    public static View.OnClickListener create(HoneySignUpProfileActivity$2 owner, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadType) {
        return new SignUpProfileRetryUploadClickListener(owner, photoPath, uploadType);
    }

    @Override
    public void onClick(View view) {
        HoneySignUpProfileActivity$2.access$7600(this.owner, this.photoPath, this.uploadType, view);
    }
}
