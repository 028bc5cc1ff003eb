/*
 * Adapts a CommonCardView to ValueAnimator.AnimatorUpdateListener: on every animation frame, the
 * card, an index fixed at creation and the running animator go to CommonCardView.access$11900.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardIndexedAnimForwarder implements android.animation.ValueAnimator.AnimatorUpdateListener {
  private final CommonCardView view;

  /**
   * Fixed at creation, so several listeners for one card can each forward a different index.
   */
  private final int index;

  private CommonCardIndexedAnimForwarder(CommonCardView view, int index) {
    this.view = view;
    this.index = index;
  }

  public static android.animation.ValueAnimator.AnimatorUpdateListener create(CommonCardView view, int index) {
    return new CommonCardIndexedAnimForwarder(view, index);
  }

  @Override public void onAnimationUpdate(android.animation.ValueAnimator animator) {
    CommonCardView.access$11900(view, index, animator);
  }
}
