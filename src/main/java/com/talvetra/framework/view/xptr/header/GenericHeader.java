/*
 * A refresh header holding a centered 25 dp progress spinner, laid out at the top of the frame at
 * its natural size. computeTargetY returns 0 and isPinned returns false. getKeepRefreshHeight
 * measures the view on demand. onStateChanged starts the animation drawable field, when it is set,
 * in any state other than INIT while refresh is enabled.
 */
package com.talvetra.framework.view.xptr.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.view.xptr.XptrFrameLayout;

public class GenericHeader extends FrameLayout implements XptrHeader {
  float dragFactor = 1.7f;

  public GenericHeader(Context context) {
    super(context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtils.dipToPx(25), DeviceUtils.dipToPx(25), Gravity.CENTER_HORIZONTAL);
    params.setMargins(0, DeviceUtils.dipToPx(10), 0, DeviceUtils.dipToPx(10));
    progressBar.setLayoutParams(params);

    addView(progressBar);

  }

  @Override
  public int getKeepRefreshHeight() {
    // Before the first layout the measured height is 0. measure(0, 0) uses UNSPECIFIED specs to
    // get the wrapped height: the spinner plus both 10 dp margins.
    if (this.getMeasuredHeight() == 0) {
      measure(0, 0);
    }
    return getMeasuredHeight();
  }

  @Override
  public int computeTargetY(XptrFrameLayout frame, int oldPosY, int newPosY) {
    return 0;
  }

  AnimationDrawable animation;
  ProgressBar progressBar = new ProgressBar(getContext());

  @Override
  public void onStateChanged(XptrFrameLayout frame, XptrFrameLayout.XptrState oldState, XptrFrameLayout.XptrState newState) {
    if (newState != XptrFrameLayout.XptrState.INIT && frame.isRefreshEnabled()) {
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
  public void onPositionChanged(XptrFrameLayout xptrFrameLayout, int deltaPos) {

  }

  @Override
  public boolean isPinned(XptrFrameLayout frame) {
    return false;
  }

  @Override
  public void layoutAt(XptrFrameLayout frame, int currentPosY) {

    // currentPosY is ignored. Layout runs only when the position or size has drifted from 0,0 and
    // the measured size.
    if (this.getX() != 0 || this.getY() != 0 || this.getWidth() != this.getMeasuredWidth() || this.getHeight() != this.getMeasuredHeight()) {
      this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    }
  }

  @Override
  public void setHeaderEnabled(boolean enabled) {
    if (enabled) {
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }
}
