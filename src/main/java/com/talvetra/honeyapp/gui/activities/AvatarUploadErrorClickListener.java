package com.talvetra.honeyapp.gui.activities;

import android.view.View;

/**
 * Click listener bound to one error message. A click passes the activity, that message and the
 * view to a static HoneySettingActivity handler.
 */
final class AvatarUploadErrorClickListener implements View.OnClickListener {
  private final HoneySettingActivity activity;
  private final String errorMessage;

  private AvatarUploadErrorClickListener(HoneySettingActivity activity, String errorMessage) {
    this.activity = activity;
    this.errorMessage = errorMessage;
  }

  public static View.OnClickListener create(HoneySettingActivity activity, String errorMessage) {
    return new AvatarUploadErrorClickListener(activity, errorMessage);
  }

  @Override
  public void onClick(View v) {
    HoneySettingActivity._lambda$showAvatarUploadErrorDialog$1(activity, errorMessage, v);
  }
}
