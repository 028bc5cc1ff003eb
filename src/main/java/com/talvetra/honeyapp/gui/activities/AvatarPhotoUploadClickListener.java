package com.talvetra.honeyapp.gui.activities;

import android.view.View;

/**
 * Click listener holding a photo path and AvatarUploadType, both fixed at creation. A click
 * forwards them, with the activity and view, to HoneySignUpProfileActivity's static handler.
 */
final class AvatarPhotoUploadClickListener implements View.OnClickListener {
  private final HoneySignUpProfileActivity activity;
  private final String photoPath;
  private final HoneySignUpProfileActivity.AvatarUploadType uploadCallback;

  private AvatarPhotoUploadClickListener(HoneySignUpProfileActivity activity, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadCallback) {
    this.activity = activity;
    this.photoPath = photoPath;
    this.uploadCallback = uploadCallback;
  }

  public static View.OnClickListener create(HoneySignUpProfileActivity activity, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadCallback) {
    return new AvatarPhotoUploadClickListener(activity, photoPath, uploadCallback);
  }

  @Override
  public void onClick(View v) {
    HoneySignUpProfileActivity._lambda$setAvatarPhotoAndUpload$1(activity, photoPath, uploadCallback, v);
  }
}
