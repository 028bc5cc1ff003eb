package com.talvetra.framework.view.xptr.footer;

import com.talvetra.framework.view.xptr.XptrFrameLayout;
import com.talvetra.framework.view.xptr.XptrHandler;

public interface XptrFooter extends XptrHandler {

  /**
   * @param frame 父容器
   * @param oldPos 当前容器的 位移
   * @param newPos 手指滑动后的位移
   * @return 计算出的位移
   */
  int computeTargetY(XptrFrameLayout frame, int oldPos, int newPos);

  void setFooterEnabled(boolean enabled);

  /**
   * When true, the frame is expected to keep the view pinned rather than moving it with the
   * content.
   */
  boolean isPinned(XptrFrameLayout frame);

  void layoutAt(XptrFrameLayout frame, int currentPosY);

  /**
   * Height kept visible while loading more.
   */
  int getKeepLoadMoreHeight();
}
