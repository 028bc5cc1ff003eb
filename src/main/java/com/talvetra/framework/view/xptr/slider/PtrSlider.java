/*
 * Tracks a touch gesture and a scroll position for the pull-to-refresh frame. setLastPoint records
 * the touch-down point, and each updateMove turns the finger's step into offsets through the
 * overridable onMove. setCurrentPos keeps the previous position for the onPosChanged hook in
 * subclasses.
 */
package com.talvetra.framework.view.xptr.slider;

import android.graphics.PointF;

public class PtrSlider {
  public static final int POS_START = 0;

  private PointF lastPoint = new PointF();
  private float offsetX;
  private float offsetY;

  private int currentPos = 0;
  private int lastPos = 0;

  private boolean moving = false;

  public boolean isMoving() {
    return moving;
  }

  public boolean isAtPosition(int to) {
    return currentPos == to;
  }

  public void stopMoving() {
    moving = false;
  }

  protected void onMove(float offsetX, float offsetY) {
    setOffset(offsetX, offsetY);
  }

  public void setLastPoint(float x, float y) {
    lastPoint.set(x, y);
  }

  public final void updateMove(float x, float y) {
    // Offsets are measured from the previous move, not from the touch-down point, so setLastPoint
    // must come before the first update.
    float offsetX = x - lastPoint.x;
    float offsetY = y - lastPoint.y;
    onMove(offsetX, offsetY);
    lastPoint.set(x, y);
    moving = true;
  }

  protected void setOffset(float x, float y) {
    this.offsetX = x;
    this.offsetY = y;
  }

  public float getOffsetX() {
    return offsetX;
  }

  public float getOffsetY() {
    return offsetY;
  }

  public int getLastPos() {
    return lastPos;
  }

  public int getCurrentPos() {
    return currentPos;
  }

  public final void setCurrentPos(int current) {
    // lastPos is shifted before onPosChanged runs so the hook sees both values.
    lastPos = currentPos;
    currentPos = current;
    onPosChanged(current, lastPos);
  }

  protected void onPosChanged(int current, int last) {
  }

  public boolean isAtStart() {
    return currentPos == POS_START;
  }

  public boolean isAwayFromStart() {
    return currentPos != POS_START;
  }

  public void copyFrom(PtrSlider ptrSlider) {
    // Only positions are copied; the touch point, offsets and moving flag stay as they are.
    this.currentPos = ptrSlider.currentPos;
    this.lastPos = ptrSlider.lastPos;
  }
}
