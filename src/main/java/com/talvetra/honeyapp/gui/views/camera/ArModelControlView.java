/*
 * Catches every touch on this view. When an AR controller is set and the view is enabled, it wraps
 * the event with the ratio of the controller's width to this view's width and passes it on as AR
 * touch input.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.arcore.control.ArSceneHost;
import com.talvetra.honeyapp.arcore.detection.TouchInput;

/**
 * Description: 接收触摸事件，转给 AR 控制器处理
 */
public class ArModelControlView extends FrameLayout {
  private ArSceneHost arController;
  private int touchCount = 0;

  public ArModelControlView(@NonNull Context context) {
    super(context);
  }

  public ArModelControlView(@NonNull Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ArModelControlView(@NonNull Context context,
      @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    Log.e("AR_TOUCH",
        "view touch event, action is " + event.getAction() + ", action mask is " + event.getActionMasked());
    if (arController != null && isEnabled()) {
      // scale between the AR render width and this view's width
      final float scale = arController.getWidth() / getWidth();
      arController.handleEvent(new TouchInput(event, scale, TouchInput.InputType.TOUCH_AR));
    }
    touchCount++;
    // Returning true for every event, including the initial down, keeps the rest of each gesture
    // coming to this view.
    return true;
  }

  /**
   * Until a controller is set, touches are still consumed but go nowhere.
   */
  public void setArController(ArSceneHost arController) {
    this.arController = arController;
  }
}
