/*
 * Shows a small centered progress spinner as a load-more footer pinned to the bottom edge of its
 * XptrFrameLayout. It starts hidden and is toggled with setFooterEnabled. layoutAt places it,
 * getKeepLoadMoreHeight reports its natural height, and onStateChanged starts or stops the
 * animation drawable field when it is set.
 */
package com.talvetra.framework.view.xptr.footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.view.xptr.XptrFrameLayout;

public class GenericFooter extends FrameLayout implements XptrFooter {
  float dragFactor = 1.7f;

  public GenericFooter(Context context) {
    super(context);
    // progressBar already exists here because field initializers run after super(context) and
    // before the rest of this body.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtils.dipToPx(25), DeviceUtils.dipToPx(25), Gravity.CENTER_HORIZONTAL);
    params.setMargins(0, DeviceUtils.dipToPx(10), 0, DeviceUtils.dipToPx(10));
    progressBar.setLayoutParams(params);
    addView(progressBar);
    setVisibility(GONE);
  }

  @Override
  public int computeTargetY(XptrFrameLayout frame, int oldPosY, int newPosY) {
    return 0;
  }

  AnimationDrawable animation;
  ProgressBar progressBar = new ProgressBar(getContext());

  @Override
  public void onStateChanged(XptrFrameLayout frame, XptrFrameLayout.XptrState oldState, XptrFrameLayout.XptrState newState) {
    if (newState != XptrFrameLayout.XptrState.INIT && frame.isLoadMoreEnabled()) {
      if (animation != null) {
        animation.start();
      }
    } else {
      if (animation != null && animation.isRunning()) {
        animation.stop();
      }
    }
  }

  @Override
  public void onPositionChanged(XptrFrameLayout frame, int position) {

  }

  @Override
  public boolean isPinned(XptrFrameLayout frame) {
    return false;
  }

  @Override
  public void layoutAt(XptrFrameLayout frame, int currentPosY) {
    // The footer is aligned to the bottom: a 1000 px frame and a 45 px footer give y = 955.
    // currentPosY is not used.
    int y = frame.getMeasuredHeight() - this.getMeasuredHeight();
    if (this.getX() != 0 || this.getY() != y || this.getWidth() != this.getMeasuredWidth() || this.getHeight() != this.getMeasuredHeight()) {
      this.layout(0, y, this.getMeasuredWidth(), y + this.getMeasuredHeight());
    }
  }

  @Override
  public int getKeepLoadMoreHeight() {
    if (this.getMeasuredHeight() == 0) {
      // measure(0, 0) passes UNSPECIFIED specs, so a footer that has not been laid out still
      // reports its wrapped height.
      measure(0, 0);
    }
    return getMeasuredHeight();
  }

  @Override
  public void setFooterEnabled(boolean enabled) {
    if (enabled) {
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }
}
