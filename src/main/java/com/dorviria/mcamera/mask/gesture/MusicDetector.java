/*
 * Measures optical flow on camera frames on a background thread and returns the results as two
 * comma-separated strings when detection stops. setMMCVInfo keeps the latest frame's bytes, size
 * and orientation, but skips the update while a calculation is running. startDetect creates the
 * result buffers and a worker thread that waits up to 500 ms on waitSignal between calls to
 * MMFlowExtent.Calc. Each two-element result adds its first value to cameraMove and its second to
 * objectMove. stopDetect ends the loop, passes both strings to the listener, then drops them.
 */
package com.dorviria.mcamera.mask.gesture;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.util.DebugLog;
import com.welnotec.MMCVFrame;
import com.welnotec.MMCVInfo;
import com.welnotec.MMCVInfoDetectInterface;
import com.welnotec.MMFlowExtent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 周期性地对最新一帧计算光流，累积物体移动与摄像头移动的数值
 */
public class MusicDetector implements MMCVInfoDetectInterface {
  static {
    // Runs once, when the class is first initialized, before any instance exists.
    System.loadLibrary("flowextent");
  }

  private MMFlowExtent flowExtent;
  /**
   * Null before startDetect and after stopDetect, so the append code and the report both check for
   * null.
   */
  private StringBuffer objectMove;
  private StringBuffer cameraMove;
  /**
   * The worker holds this monitor for its whole loop but gives it up inside wait, so stopDetect
   * only reports while the worker is waiting or has exited.
   */
  private Object waitSignal = new Object();
  private int width, height;
  private boolean isFrontCamera;
  private int cameraDegree;
  /**
   * ByteBuffer.wrap does not copy, so this shares the caller's frame array.
   */
  private ByteBuffer curByteBuffer;
  GestureDetectThread detectThread;
  private boolean running;
  /**
   * Set while detectGesture works on a frame, so setMMCVInfo cannot change the size or the buffer
   * partway through a calculation.
   */
  private AtomicBoolean isDetecting = new AtomicBoolean(false);
  private RenderHandler mCallbackRenderHandler;
  MusicDetectListener musicDetectListener;

  public MusicDetectListener getMusicDetectListener() {
    return musicDetectListener;
  }

  public void setMusicDetectListener(MusicDetectListener musicDetectListener) {
    this.musicDetectListener = musicDetectListener;
  }

  public interface MusicDetectListener {
    void onDetectFinish(String objectMove, String cameraMove);
  }

  /**
   * Does nothing while a worker exists. The RenderHandler binds to the calling thread's Looper.
   */
  public void startDetect() {
    if (detectThread == null) {
      running = true;
      objectMove = new StringBuffer();
      cameraMove = new StringBuffer();
      detectThread = new GestureDetectThread();
      detectThread.start();
      if (mCallbackRenderHandler == null) {
        mCallbackRenderHandler = new RenderHandler(Looper.myLooper());
      }
    }
  }

  /**
   * Shares the instance lock with detectGesture, so a frame cannot be replaced between its null
   * check and the busy flag being set.
   */
  @Override public void setMMCVInfo(MMCVInfo mmcvInfo) {
    synchronized (this) {
      if (isDetecting.get()) {
        return;
      }
      width = mmcvInfo.width;
      height = mmcvInfo.height;
      isFrontCamera = mmcvInfo.isFrontCamera;
      cameraDegree = mmcvInfo.cameraDegree;
      curByteBuffer = ByteBuffer.wrap(mmcvInfo.frame_data);
    }
  }

  private final class GestureDetectThread extends Thread {
    @Override public void run() {
      running = true;
      try {
        synchronized (waitSignal) {
          while (running) {
            // Calculations therefore run at most about twice a second. An interrupt from cancel
            // ends the wait with an exception, which the catch below handles.
            waitSignal.wait(500);
            detectGesture();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Releases the frame whether the loop ends through the flag, an interrupt or an error.
        if (curByteBuffer != null) {
          ((Buffer) curByteBuffer).clear();
          curByteBuffer = null;
        }
      }
    }
  }

  /**
   * Returns without calculating when no frame has arrived yet.
   */
  private void detectGesture() {
    ByteBuffer frameBuffer;
    synchronized (this) {
      frameBuffer = curByteBuffer;
      if (frameBuffer == null) {
        return;
      }
      isDetecting.set(true);
    }
    MMCVFrame mmcv_frame = new MMCVFrame();
    mmcv_frame.draw_points = false;
    mmcv_frame.format = ImageFormat.NV21;
    mmcv_frame.width = width;
    mmcv_frame.height = height;
    mmcv_frame.rotate_degree = cameraDegree;
    mmcv_frame.is_front_camera = isFrontCamera;
    mmcv_frame.beauty_switch = false;
    mmcv_frame.kpnts_detect_switch = false;
    mmcv_frame.beauty_switch = false;
    mmcv_frame.gravity = 0;
    mmcv_frame.frame_data = frameBuffer.array();
    mmcv_frame.warp_type = 1;

    if (flowExtent == null){
      flowExtent = new MMFlowExtent();
    }

    // For example, results {0.5, 1.2} and then {0.8, 0.3} leave cameraMove as "0.5,0.8" and
    // objectMove as "1.2,0.3". Results of any other length are ignored.
    float[] results = flowExtent.Calc(mmcv_frame);
    if (cameraMove != null && results.length == 2) {
      if (cameraMove.length() == 0) {
        cameraMove.append(results[0]);
      } else {
        cameraMove.append("," + results[0]);
      }
    }
    if (objectMove != null && results.length == 2) {
      if (objectMove.length() == 0) {
        objectMove.append(results[1]);
      } else {
          objectMove.append("," + results[1]);
        }
      }
    // Lets setMMCVInfo accept new frames again.
    isDetecting.set(false);
      DebugLog.log("MusicDetectr", "detect" + objectMove.toString());
  }

  /**
   * The strings are nulled after the report, so a second call finds them null and reports nothing.
   */
  public void stopDetect() {
    cancel();
    detectThread = null;
    if (musicDetectListener != null ) {
      synchronized (waitSignal) {
        if (musicDetectListener != null && objectMove != null && cameraMove != null) {
          musicDetectListener.onDetectFinish(objectMove.toString(), cameraMove.toString());
        }
        objectMove = null;
        cameraMove = null;
      }
    }
  }
  public void cancel(){
    // The loop exits at its next wait, after any calculation in progress.
    running = false;
    if (detectThread != null) {
      // Wakes the worker from its wait so it does not sit out the rest of the 500 ms.
      detectThread.interrupt();
    }
    // clear resets only position and limit; the array contents are kept.
    if (curByteBuffer != null){
      ((Buffer) curByteBuffer).clear();
    }
    detectThread = null;
  }

  /**
   * Bound to the Looper captured in startDetect; it handles no messages.
   */
  class RenderHandler extends Handler {

    public RenderHandler(Looper looper) {
      super(looper);
    }

    @Override public void handleMessage(Message msg) {
    }
  }
}
