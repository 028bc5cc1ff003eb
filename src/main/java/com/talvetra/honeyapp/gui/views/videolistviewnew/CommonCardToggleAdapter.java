package com.talvetra.honeyapp.gui.views.videolistviewnew;

/**
 * Adapts a FullMaskPopWindow to OnLayoutClickListener, so that the view and boolean from onClick
 * reach FullMaskPopWindow.access$8000 unchanged.
 */
final class CommonCardToggleAdapter implements CommonCardView.OnLayoutClickListener {
  private final CommonCardView.FullMaskPopWindow handler;

  private CommonCardToggleAdapter(CommonCardView.FullMaskPopWindow handler) {
    this.handler = handler;
  }

  public static CommonCardView.OnLayoutClickListener create(CommonCardView.FullMaskPopWindow handler) {
    return new CommonCardToggleAdapter(handler);
  }

  @Override public void onClick(android.view.View v, boolean state) {
    CommonCardView.FullMaskPopWindow.access$8000(handler, v, state);
  }
}
