/*
 * Adapts ShSwitchView's change callback: it forwards each change, with its isOn and showToast
 * flags and the activity given to create, to HoneySettingActivity.onFollowProtectChanged.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.gui.views.ShSwitchView;

final class SettingSwitchListener implements ShSwitchView.OnSwitchChangeListener {
  private final HoneySettingActivity activity;

  private SettingSwitchListener(HoneySettingActivity activity) {
    this.activity = activity;
  }

  public static ShSwitchView.OnSwitchChangeListener create(HoneySettingActivity activity) {
    return new SettingSwitchListener(activity);
  }

  @Override
  public void onSwitchChanged(boolean isOn, boolean showToast) {
    HoneySettingActivity.onFollowProtectChanged(activity, isOn, showToast);
  }
}
