/*
 * Computes a view's bounds in screen coordinates from its on-screen position and its current size,
 * and logs the result at debug level.
 */
package com.talvetra.honeyapp.foundation.util;

import android.graphics.Rect;
import android.view.View;

import com.drarelio.location.device.LocationLogger;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class ViewBounds {
  
  private static final LocationLogger LOG = new LocationLogger(ViewBounds.class);
  
  public static Rect getAbsoluteBounds(View v) {
    int w = v.getWidth();
    int h = v.getHeight();
    int[] screenPos = new int[2];
    v.getLocationInWindow(screenPos);// 获取位于当前窗口的坐标
    // This call writes into the same array after the window call, so the screen position is what
    // gets read below.
    v.getLocationOnScreen(screenPos);//获取位于当前屏幕区域的坐标
    int sL = screenPos[0], sT = screenPos[1];// 控件位于屏幕的坐标
    
    int screenW = ScreenUtils.getScreenWidth(v.getContext());
    int screenH = ScreenUtils.getScreenHeight(v.getContext());
    
    // A 100x50 view at (40, 200) gives Rect(40, 200, 140, 250).
    int sR = sL + w, sB = sT + h;
    Rect rect = new Rect(sL, sT, sR, sB);
    LOG.debug((Object) ("absolute bounds " + rect));
    return rect;
  }
}
