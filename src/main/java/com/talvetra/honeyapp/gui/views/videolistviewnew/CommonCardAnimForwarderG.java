/*
 * Adapts a CommonCardView to ValueAnimator.AnimatorUpdateListener: on every animation frame,
 * onAnimationUpdate passes the card and the running animator to CommonCardView.access$10600.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardAnimForwarderG implements android.animation.ValueAnimator.AnimatorUpdateListener {
  private final CommonCardView view;

  private CommonCardAnimForwarderG(CommonCardView view) {
    this.view = view;
  }

  /**
   * Each call builds a separate listener bound to the given card.
   */
  public static android.animation.ValueAnimator.AnimatorUpdateListener create(CommonCardView view) {
    return new CommonCardAnimForwarderG(view);
  }

  @Override public void onAnimationUpdate(android.animation.ValueAnimator animator) {
    CommonCardView.access$10600(view, animator);
  }
}
