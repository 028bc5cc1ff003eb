package com.talvetra.honeyapp.gui.activities;

import android.view.View;

/**
 * Each instance keeps its own owner, label and upload type, and passes them with the clicked view
 * to access$7600.
 */
final class SignUpProfileClickListener2 implements View.OnClickListener {
    private final HoneySignUpProfileActivity$2 owner;
    private final String label;
    private final HoneySignUpProfileActivity.AvatarUploadType item;

    private SignUpProfileClickListener2(HoneySignUpProfileActivity$2 owner, String label, HoneySignUpProfileActivity.AvatarUploadType item) {
        this.owner = owner;
        this.label = label;
        this.item = item;
    }

    public static View.OnClickListener create(HoneySignUpProfileActivity$2 owner, String label, HoneySignUpProfileActivity.AvatarUploadType item) {
        return new SignUpProfileClickListener2(owner, label, item);
    }

    @Override
    public void onClick(View view) {
        HoneySignUpProfileActivity$2.access$7600(this.owner, this.label, this.item, view);
    }
}
