/*
 * A pull-to-refresh header that plays a frame animation centered in a colored band that stretches
 * with the pull. computeTargetY turns finger movement into damped header offsets, and
 * onPositionChanged enlarges the icon slightly as the pull grows. onStateChanged runs the
 * animation only while refreshing. isPinned returns true, and the keep height is a fixed 56 dp.
 */
package com.talvetra.framework.view.xptr.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.R;
import com.talvetra.framework.view.head.HeaderBar;
import com.talvetra.framework.view.xptr.XptrFrameLayout;

public class EmbedHeaderBarHeader extends FrameLayout implements XptrHeader {
  private static final int refreshHeight = DeviceUtils.dipToPx(56);
  static final int iconSize = DeviceUtils.dipToPx(40);
  float dragFactor = 1.7f;

  public EmbedHeaderBarHeader(Context context) {
    this(context, null);
  }

  public EmbedHeaderBarHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public EmbedHeaderBarHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      DeviceUtils.getStatusBarHeight();
    }

    // The default color applies only when no background came from the attributes.
    if (getBackground() == null) {
      setBackgroundResource(R.color.hani_c11);
    }
    imageView = new ImageView(getContext());
    try {
      imageView.setImageResource(R.drawable.hani_anim_pull_down_refresh);
      // A drawable that is not an AnimationDrawable throws ClassCastException here and leaves
      // animation null, which every later use checks.
      animation = (AnimationDrawable) imageView.getDrawable();
    } catch (Exception e) {
      e.printStackTrace();
    }
    LayoutParams params = new LayoutParams(iconSize, iconSize);
    params.gravity = Gravity.CENTER;
    imageView.setLayoutParams(params);
    addView(imageView);
  }

  int posY;

  @Override
  public int getKeepRefreshHeight() {
    return refreshHeight;
  }

  @Override
  public int computeTargetY(XptrFrameLayout frame, int oldPosY, int newPosY) {
    int targetY;
    // 越接近三倍刷新高度，拖动阻力越大
    float tensionSlingshotPercent = (refreshHeight * 3 - oldPosY) / (float) (refreshHeight * 3);
    // Past three refresh heights the percent turns negative and the position is held where it is.
    if (tensionSlingshotPercent < 0.0f) {
      return oldPosY;
    }
    // A negative oldPosY makes the percent exceed 1, so it is capped at 1.
    tensionSlingshotPercent = Math.min(1, Math.abs(tensionSlingshotPercent));
    // With a 56 px refresh height (limit 168), oldPosY 84 and newPosY 104 give a percent of 0.5
    // and a step of 20 / 1.7 × 0.5 ≈ 5.9, so the target is 89.
    targetY = (int) (oldPosY + ((newPosY - oldPosY) / dragFactor) * tensionSlingshotPercent);
    return Math.max(targetY, 0);
  }

  AnimationDrawable animation;
  ImageView imageView;

  @Override
  public void onStateChanged(XptrFrameLayout frame, XptrFrameLayout.XptrState oldState, XptrFrameLayout.XptrState newState) {
    if (newState == XptrFrameLayout.XptrState.REFRESH && frame.isRefreshEnabled()) {
      if (animation != null) {
        animation.start();
      }
    } else {
      if (animation != null && animation.isRunning()) {
        animation.stop();
        // Rewinding to frame 0 makes the next refresh start from the first frame.
        animation.selectDrawable(0);
      }
    }
  }

  @Override
  public void onPositionChanged(XptrFrameLayout xptrFrameLayout, int deltaPos) {
    if (deltaPos >= 0) {
      // With a 24 px status bar and deltaPos 6, the scale is 6/24/2 + 1 = 1.125. It is clamped to
      // the range 1 to 1.2, and the cap is reached at deltaPos 9.6.
      float scale = deltaPos / (float) HeaderBar.getStatusBarHeight() / 2 + 1;
      scale = Math.max(1, scale);
      scale = Math.min(scale, 1.2f);
      imageView.setScaleX(scale);
      imageView.setScaleY(scale);

    }
  }

  @Override
  public boolean isPinned(XptrFrameLayout frame) {
    return true;
  }

  @Override
  public void layoutAt(XptrFrameLayout frame, int currentPosY) {
    int top = currentPosY - this.getMeasuredHeight();
    if (this.getX() != 0 || this.getY() != top || this.getWidth() != this.getMeasuredWidth() || this.getHeight() != this.getMeasuredHeight()) {
      // The header spans 0 to currentPosY, so its height follows the pulled distance.
      this.layout(0, 0, this.getMeasuredWidth(), currentPosY);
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
