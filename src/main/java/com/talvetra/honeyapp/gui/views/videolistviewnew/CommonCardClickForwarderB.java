/*
 * Adapts a CommonCardView to View.OnClickListener: every click passes the card and the clicked
 * view to CommonCardView.access$7600.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardClickForwarderB implements android.view.View.OnClickListener {
  private final CommonCardView view;

  private CommonCardClickForwarderB(CommonCardView view) {
    this.view = view;
  }

  /**
   * Each call builds a separate listener bound to the given card.
   */
  public static android.view.View.OnClickListener create(CommonCardView view) {
    return new CommonCardClickForwarderB(view);
  }

  @Override public void onClick(android.view.View v) {
    CommonCardView.access$7600(view, v);
  }
}
