package com.talvetra.honeyapp.gui.views.newtoolbar;

import com.talvetra.honeyapp.task.TaskManagerBase;

/**
 * Listener for task list count changes that forwards the new count unchanged to refreshProgress on
 * the wrapped popup. Its private constructor means instances come from create only.
 */
final class PopupProgressC implements TaskManagerBase.ListChangedListener {
  private final HoneySendingDetailPopupWindow view;

  private PopupProgressC(HoneySendingDetailPopupWindow view) {
    this.view = view;
  }

  public static TaskManagerBase.ListChangedListener create(HoneySendingDetailPopupWindow view) {
    return new PopupProgressC(view);
  }

  @Override
  public void onCountChanged(int count) {
    view.refreshProgress(count);
  }
}
