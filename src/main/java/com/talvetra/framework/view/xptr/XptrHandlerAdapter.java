package com.talvetra.framework.view.xptr;

import android.view.View;

/**
 * Default refresh and load-more checks for an XptrFrameLayout; the
 * refresh callbacks do nothing unless overridden.
 */
public abstract class XptrHandlerAdapter {

  /**
   * Checks whether a refresh can start.
   *
   * @param frame   XptrFrameLayout
   * @param content content View
   * @param header  Header View
   * @return true if a refresh can start
   */
  public boolean canRefresh(XptrFrameLayout frame, View content, View header) {
    // Delegates to XptrChecker; override to add conditions that can veto a refresh.
    return XptrChecker.checkCanRefresh(frame, content, header);
  }

  public boolean canLoadMore(XptrFrameLayout xptrFrameLayout, View content, View footer) {
    return XptrChecker.checkCanLoadMore(xptrFrameLayout, content, footer);
  }

  /**
   * No-op hooks, so subclasses override only the callbacks they need.
   */
  public void onRefreshStart(XptrFrameLayout frame) {

  }

  public void onRefreshEnd(XptrFrameLayout frame) {

  }


}
