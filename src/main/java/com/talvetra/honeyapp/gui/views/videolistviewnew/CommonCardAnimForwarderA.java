/*
 * Adapts a CommonCardView to ValueAnimator.AnimatorUpdateListener: on every animation frame,
 * onAnimationUpdate passes the card and the running animator to CommonCardView.access$12100.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardAnimForwarderA implements android.animation.ValueAnimator.AnimatorUpdateListener {
  private final CommonCardView view;

  private CommonCardAnimForwarderA(CommonCardView view) {
    this.view = view;
  }

  /**
   * Each call builds a separate listener bound to the given card.
   */
  public static android.animation.ValueAnimator.AnimatorUpdateListener create(CommonCardView view) {
    return new CommonCardAnimForwarderA(view);
  }

  @Override public void onAnimationUpdate(android.animation.ValueAnimator animator) {
    CommonCardView.access$12100(view, animator);
  }
}
