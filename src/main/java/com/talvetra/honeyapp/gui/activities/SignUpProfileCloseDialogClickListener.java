/*
 * On each click it hands the view and the HoneySignUpProfileActivity$2 instance captured by create
 * to the static HoneySignUpProfileActivity$2.access$6500, and holds no other state.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class SignUpProfileCloseDialogClickListener implements View.OnClickListener {
  private final HoneySignUpProfileActivity$2 activity;

  private SignUpProfileCloseDialogClickListener(HoneySignUpProfileActivity$2 activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(HoneySignUpProfileActivity$2 activity) {
    return new SignUpProfileCloseDialogClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    HoneySignUpProfileActivity$2.access$6500(activity, v);
  }
}
