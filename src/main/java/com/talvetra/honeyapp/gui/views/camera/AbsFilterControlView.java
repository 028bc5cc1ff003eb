package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;

import java.util.List;

/**
 * Description: 滤镜控制器，带了控制交互（滑动）
 */
public abstract class AbsFilterControlView extends FrameLayout {
  /**
   * Populated by setupViews() from the subclass's createRecycler(); it is non-null once
   * construction finishes.
   */
  protected FilterRecycler recycler;
  private FilterRecycler.FilterSelectedListener filterSelectedListener;
  protected View touchView;

  protected int currentPosition;

  protected GestureDetector gestureDetector;

  /**
   * Cleared on the first applyDefaultFilter() call, so the default filter is applied at most once
   * per view instance.
   */
  protected boolean pendingDefault = true;

  public AbsFilterControlView(@NonNull Context context) {
    super(context);
    currentPosition = 0;
    setupViews();
  }

  public AbsFilterControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    currentPosition = 0;
    setupViews();
  }

  public AbsFilterControlView(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    currentPosition = 0;
    setupViews();
  }

  public int getCurrentFilterPosition() {
    return currentPosition;
  }

  /**
   * Called from the super constructors, so subclass overrides of the three abstract factories run
   * before the subclass's own field initializers. The layout is inflated first, before the
   * factories are called.
   */
  protected void setupViews() {
    inflate(getContext(), getLayoutResource(), this);
    recycler = createRecycler();
    touchView = createTouchView();
    // A selection made in the recycler passes notifyRecycler=false because the recycler already
    // shows that index.
    recycler.setOnFilterSelectedListener((index, filter) -> selectFilter(index, false, true));
    recycler.getLayoutParams().width = DeviceInfoUtil.getScreenWidth();
    View view = (View) recycler.getParent();
    // The recycler's parent must be a View with layout params; both it and the recycler are
    // stretched to the screen width.
    view.getLayoutParams().width = DeviceInfoUtil.getScreenWidth();

    gestureDetector = createGestureDetector();
    // Returning true consumes every touch, including the initial down event the detector needs to
    // recognize a fling.
    touchView.setOnTouchListener((v, event) -> {
      gestureDetector.onTouchEvent(event);
      return true;
    });
  }

  protected GestureDetector createGestureDetector() {
    return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      /**
       * Notified of a fling event when it occurs with the initial on down {@link
       * MotionEvent} and the matching
       * up {@link MotionEvent}. The calculated velocity is supplied along the x and y axis in
       * pixels per second.
       *
       * @param e1        The first down motion event that started the fling.
       * @param e2        The move motion event that triggered the current onFling.
       * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
       * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
       * @return true if the event is consumed, false if the event continues to be propagated.
       */
      @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
          float velocityY) {
        handleFling(e1, e2, velocityX, velocityY);
        return true;
      }
    });
  }

  /**
   * A positive X velocity steps to the previous filter and a negative one to the next. Both ends
   * clamp instead of wrapping, and zero velocity does nothing.
   */
  protected void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (velocityX > 0) {
      if (currentPosition > 0) {
        selectFilter(currentPosition - 1, true, true);
      }
    } else if (velocityX < 0) {
      if (currentPosition < FilterManager.getInstance().getPresetFilters(getContext()).size() - 1) {
        selectFilter(currentPosition + 1, true, true);
      }
    }
  }

  /**
   * Jumps straight to the default index, with smooth=false, and notifies the listener like any
   * other selection.
   */
  public void applyDefaultFilter() {
    if (pendingDefault) {
      pendingDefault = false;
      int defaultIndex = FilterManager.getInstance().getDefaultFilterIndex(getContext());
      selectFilter(defaultIndex, true, false);
    }
  }

  public void setOnFilterSelectedListener(
      FilterRecycler.FilterSelectedListener onFilterSelectedListener) {
    filterSelectedListener = onFilterSelectedListener;
  }

  /**
   * A negative index, or a null or empty preset list, is ignored with no state change. A larger
   * index wraps around: with 10 presets, 12 selects 2.
   */
  public void selectFilter(int index, boolean notifyRecycler, boolean smooth) {
    List<FilterChainBuilder> presetFilters =
        FilterManager.getInstance().getPresetFilters(getContext());
    if (index >= 0 && presetFilters != null && !presetFilters.isEmpty()) {
      index = index % presetFilters.size();
      currentPosition = index;
      if (notifyRecycler) {
        recycler.scrollToFilter(index, smooth);
      }
      // The listener receives the wrapped index, not the one passed in.
      if (filterSelectedListener != null) {
        filterSelectedListener.onFilterSelected(index,
            FilterManager.getInstance().getPresetFilters(getContext()).get(index));
      }
    }
  }

  public void refresh() {
    if (recycler != null) {
      recycler.notifyFilterChanged();
    }
  }

  protected abstract int getLayoutResource();

  protected abstract FilterRecycler createRecycler();

  protected abstract View createTouchView();
}
