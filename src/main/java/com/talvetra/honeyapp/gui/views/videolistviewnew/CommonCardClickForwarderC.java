/*
 * Adapts a CommonCardView to View.OnClickListener: every click passes the card and the clicked
 * view to CommonCardView.access$8000.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardClickForwarderC implements android.view.View.OnClickListener {
  private final CommonCardView view;

  private CommonCardClickForwarderC(CommonCardView view) {
    this.view = view;
  }

  /**
   * Each call builds a separate listener bound to the given card.
   */
  public static android.view.View.OnClickListener create(CommonCardView view) {
    return new CommonCardClickForwarderC(view);
  }

  @Override public void onClick(android.view.View v) {
    CommonCardView.access$8000(view, v);
  }
}
