package com.talvetra.honeyapp.gui.views.newtoolbar;

import com.talvetra.honeyapp.task.TaskManagerBase;

/**
 * Adapts a HoneySendingDetailPopupWindow to TaskManagerBase.ListChangedListener, calling its
 * refreshProgress with every new task count. Use create to make one; the constructor is private.
 */
final class PopupProgressD implements TaskManagerBase.ListChangedListener {
  private final HoneySendingDetailPopupWindow view;

  private PopupProgressD(HoneySendingDetailPopupWindow view) {
    this.view = view;
  }

  public static TaskManagerBase.ListChangedListener create(HoneySendingDetailPopupWindow view) {
    return new PopupProgressD(view);
  }

  @Override
  public void onCountChanged(int count) {
    view.refreshProgress(count);
  }
}
