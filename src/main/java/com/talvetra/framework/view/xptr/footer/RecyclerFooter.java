/*
 * A load-more footer that lives in a MoliveRecyclerView's footer list instead of being placed by
 * the XptrFrameLayout. Its frame-facing methods do nothing: no target offset, no pinning, no
 * layout and a keep height of zero, so the recycler view scrolls it into place. setFooterEnabled
 * is the only active path, and it ties visibility to membership in the recycler's footer views.
 */
package com.talvetra.framework.view.xptr.footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.xptr.XptrFrameLayout;

public class RecyclerFooter extends FrameLayout implements XptrFooter {
  MoliveRecyclerView recyclerView;
  AnimationDrawable animation;
  ProgressBar progressBar;

  public RecyclerFooter(Context context, MoliveRecyclerView recyclerView) {
    super(context);
    this.recyclerView = recyclerView;
    progressBar = new ProgressBar(getContext());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtils.dipToPx(25), DeviceUtils.dipToPx(25), Gravity.CENTER_HORIZONTAL);
    params.setMargins(0, DeviceUtils.dipToPx(10), 0, DeviceUtils.dipToPx(10));
    progressBar.setLayoutParams(params);
    addView(progressBar);
    setVisibility(GONE);
  }

  @Override
  public int computeTargetY(XptrFrameLayout frame, int oldPos, int newPos) {
    return 0;
  }

  @Override
  public void onStateChanged(XptrFrameLayout frame, XptrFrameLayout.XptrState oldState,
      XptrFrameLayout.XptrState newState) {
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

  }

  @Override
  public int getKeepLoadMoreHeight() {
    return 0;
  }

  @Override
  public void setFooterEnabled(boolean enabled) {
    if (enabled) {
      // isShown is false when this view or any ancestor is hidden, so the call is skipped only
      // when the footer is already on screen.
      if (!isShown()) {
        setVisibility(VISIBLE);
      }
    } else {
      setVisibility(GONE);
    }

    // Checking the footer list first keeps the view from being added twice or removed when it is
    // absent.
    boolean containsFooter = recyclerView.getFooterViews().contains(this);
    if (!enabled && containsFooter) {
      recyclerView.removeFooterView(this);
    } else if (enabled && !containsFooter) {
      recyclerView.addFooterView(this);
    }

  }
}
