/*
 * Forwards each click to the static HoneySignUpProfileActivity._lambda$setAvatarPhotoAndUpload$0,
 * passing the activity captured by create and the clicked view, and keeps no other state.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class AvatarPhotoClickListener implements View.OnClickListener {
  private final HoneySignUpProfileActivity activity;

  private AvatarPhotoClickListener(HoneySignUpProfileActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(HoneySignUpProfileActivity activity) {
    return new AvatarPhotoClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    HoneySignUpProfileActivity._lambda$setAvatarPhotoAndUpload$0(activity, v);
  }
}
