package com.talvetra.honeyapp.gui.views.newtoolbar;

import com.talvetra.honeyapp.task.TaskManagerBase;

/**
 * Task list listener that passes each count change from TaskManagerBase straight to the popup's
 * refreshProgress. Build one through create, which wraps the given popup because the constructor
 * is private.
 */
final class PopupProgressB implements TaskManagerBase.ListChangedListener {
  private final HoneySendingDetailPopupWindow popup;

  private PopupProgressB(HoneySendingDetailPopupWindow popup) {
    this.popup = popup;
  }

  public static TaskManagerBase.ListChangedListener create(HoneySendingDetailPopupWindow popup) {
    return new PopupProgressB(popup);
  }

  @Override
  public void onCountChanged(int count) {
    popup.refreshProgress(count);
  }
}
