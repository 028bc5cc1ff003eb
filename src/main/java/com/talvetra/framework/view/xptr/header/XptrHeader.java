package com.talvetra.framework.view.xptr.header;

import com.talvetra.framework.view.xptr.XptrFrameLayout;
import com.talvetra.framework.view.xptr.XptrHandler;

/**
 * Pull-to-refresh header of an XptrFrameLayout.
 *
 */
public interface XptrHeader extends XptrHandler {

  /**
   * @param frame    parent
   * @param oldPosY  当前容器的 位移
   * @param newPosY  手指滑动后的位移
   * @return 计算出的位移
   */
  int computeTargetY(XptrFrameLayout frame, int oldPosY, int newPosY);


  void setHeaderEnabled(boolean enabled);

  boolean isPinned(XptrFrameLayout frame);

  void layoutAt(XptrFrameLayout frame, int currentPosY);

  /**
   * Height the header stays open at while refreshing: a fixed 56dp here, the measured height in
   * GenericHeader.
   */
  int getKeepRefreshHeight();
}
