package com.talvetra.honeyapp.gui.views.newtoolbar;

import com.talvetra.honeyapp.task.TaskManagerBase;

/**
 * Forwards each task count change reported through ListChangedListener to the wrapped popup's
 * refreshProgress, with no filtering. Instances are made only through create, since the
 * constructor is private.
 */
final class PopupProgressE implements TaskManagerBase.ListChangedListener {
  private final HoneySendingDetailPopupWindow view;

  private PopupProgressE(HoneySendingDetailPopupWindow view) {
    this.view = view;
  }

  public static TaskManagerBase.ListChangedListener create(HoneySendingDetailPopupWindow view) {
    return new PopupProgressE(view);
  }

  @Override
  public void onCountChanged(int count) {
    view.refreshProgress(count);
  }
}
