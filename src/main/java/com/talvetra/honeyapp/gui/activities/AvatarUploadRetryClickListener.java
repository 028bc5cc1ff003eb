package com.talvetra.honeyapp.gui.activities;

import android.view.View;

/**
 * Click listener bound to one photo path. A click passes the activity, that path and the
 * view to a static HoneySettingActivity handler.
 */
final class AvatarUploadRetryClickListener implements View.OnClickListener {
  private final HoneySettingActivity activity;
  private final String photoPath;

  private AvatarUploadRetryClickListener(HoneySettingActivity activity, String photoPath) {
    this.activity = activity;
    this.photoPath = photoPath;
  }

  public static View.OnClickListener create(HoneySettingActivity activity, String photoPath) {
    return new AvatarUploadRetryClickListener(activity, photoPath);
  }

  @Override
  public void onClick(View v) {
    HoneySettingActivity._lambda$showAvatarUploadErrorDialog$1(activity, photoPath, v);
  }
}
