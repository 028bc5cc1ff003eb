/*
 * Adapts an OnLayoutClickListener to View.OnClickListener: every click passes that listener and
 * the clicked view to CommonCardView.FullControlView.access$6500.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class FullControlClickForwarder implements android.view.View.OnClickListener {
  private final CommonCardView.OnLayoutClickListener toggle;

  private FullControlClickForwarder(CommonCardView.OnLayoutClickListener toggle) {
    this.toggle = toggle;
  }

  /**
   * Each call builds a separate click listener around the given toggle.
   */
  public static android.view.View.OnClickListener create(CommonCardView.OnLayoutClickListener toggle) {
    return new FullControlClickForwarder(toggle);
  }

  @Override public void onClick(android.view.View v) {
    CommonCardView.FullControlView.access$6500(toggle, v);
  }
}
