/*
 * Adapts a CommonCardView to ValueAnimator.AnimatorUpdateListener: on every animation frame, the
 * card, a float fixed at creation and the running animator go to CommonCardView.access$12500.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommonCardAnimForwarderB implements android.animation.ValueAnimator.AnimatorUpdateListener {
  private final CommonCardView view;

  /**
   * Captured once in create() and never changed, so every frame sees the same value.
   */
  private final float value;

  private CommonCardAnimForwarderB(CommonCardView view, float value) {
    this.view = view;
    this.value = value;
  }

  public static android.animation.ValueAnimator.AnimatorUpdateListener create(CommonCardView view, float value) {
    return new CommonCardAnimForwarderB(view, value);
  }

  @Override public void onAnimationUpdate(android.animation.ValueAnimator animator) {
    CommonCardView.access$12500(view, value, animator);
  }
}
