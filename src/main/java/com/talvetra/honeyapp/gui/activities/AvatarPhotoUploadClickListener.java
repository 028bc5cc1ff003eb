/*
 * Holds an activity, a photo path and an upload type fixed by create. On each click it passes
 * them, with the clicked view, to the static
 * HoneySignUpProfileActivity._lambda$setAvatarPhotoAndUpload$1.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class AvatarPhotoUploadClickListener implements View.OnClickListener {
  private final HoneySignUpProfileActivity activity;
  private final String photoPath;
  private final HoneySignUpProfileActivity.AvatarUploadType uploadType;

  private AvatarPhotoUploadClickListener(HoneySignUpProfileActivity activity, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadType) {
    this.activity = activity;
    this.photoPath = photoPath;
    this.uploadType = uploadType;
  }

  /**
   * Each path and type pair gets its own listener, so every click on it reuses the values given
   * here.
   */
  public static View.OnClickListener create(HoneySignUpProfileActivity activity, String photoPath, HoneySignUpProfileActivity.AvatarUploadType uploadType) {
    return new AvatarPhotoUploadClickListener(activity, photoPath, uploadType);
  }

  @Override
  public void onClick(View v) {
    HoneySignUpProfileActivity._lambda$setAvatarPhotoAndUpload$1(activity, photoPath, uploadType, v);
  }
}
