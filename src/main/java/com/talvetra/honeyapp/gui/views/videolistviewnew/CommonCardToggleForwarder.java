package com.talvetra.honeyapp.gui.views.videolistviewnew;

/**
 * Adapts a card to OnLayoutClickListener, so that the view and boolean from onClick reach
 * CommonCardView.access$11400 unchanged.
 */
final class CommonCardToggleForwarder implements CommonCardView.OnLayoutClickListener {
  private final CommonCardView view;

  private CommonCardToggleForwarder(CommonCardView view) {
    this.view = view;
  }

  public static CommonCardView.OnLayoutClickListener create(CommonCardView view) {
    return new CommonCardToggleForwarder(view);
  }

  @Override public void onClick(android.view.View v, boolean state) {
    CommonCardView.access$11400(view, v, state);
  }
}
