/*
 * Collects playback statistics and shows them as red, right-aligned text in a TextView. Callers
 * push raw counters through updateInfos, which turns byte and frame counts into per-second rates
 * against the previous sample, and set the other fields through setSpeedUp, setDropFrame and
 * setPath. showInfos writes everything as one multi-line string, but only in MODE_VIEW. reset
 * restores starting or empty values and makes the next sample a fresh baseline.
 */
package com.core.glcore.util;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class DebugInfoOverlay {
    private TextView textView;
    /**
     * Set by the constructor; only MODE_VIEW makes showInfos write text, and any other value,
     * MODE_LOG included, makes it do nothing.
     */
    private int mode = 0;
    public static final int MODE_VIEW =  1;
    public static final int MODE_LOG  =  2;
    public static final String TAG = "DebugInfos";

    private int fps;
    private long audioBitRate;
    private long videoBitRate;
    private int audioBuffer;
    private int videoBuffer;
    private String cpuAndMem;
    private String pullDetects;

    private int speedUpEnable = -1;
    private int speedUpBaseMark = -1;
    private int speedUpMark = -1;
    private int speedUpDropMark = -1;
    private float speedUpRate = -1;
    private String path;

    private int delay;
    private int videoFirstRender = -1;
    private int audioFirstRender = -1;
    private boolean dropFrame = false;
    private int dropFrameCount = 0;
    private long infoCount = 0 ;

    /**
     * The previous sample, used as the baseline for the rates; -1 in lastTimeMs means no baseline
     * exists yet.
     */
    private long lastTimeMs = -1;
    private long lastFrames = 0 ;
    private long lastAudioSize = 0;
    private long lastVideoSize = 0;

    public DebugInfoOverlay( Context context, int showMode )
    {
        mode =  showMode ;
        DebugLog.d(TAG,"DebugInfos mode" + mode + " " + (textView == null) );
        if (textView == null)
        {
            // The RelativeLayout params only take effect if the caller adds getView() to a
            // RelativeLayout, where the view spans the full width and is centred vertically at the
            // right.
            textView = new TextView(context);
            // 设置文字颜色
            textView.setTextColor(Color.RED);
            textView.setGravity(Gravity.RIGHT);
            // 设置相对布局参数， 宽度充满， 高度自适应
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 靠右并垂直居中
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textView.setLayoutParams(layoutParams);
        }
    }

    public DebugInfoOverlay(TextView view, int showMode ) {
        mode = showMode ;
        textView = view ;
        DebugLog.d(TAG,"DebugInfos mode" + mode );
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public TextView getView() {
        return textView;
    }

    public void showInfos() {
        DebugLog.d(TAG,"showInfos mode" + mode );
        if (mode == MODE_VIEW)
            updateText();
        else
            updateNone();
    }

    public void setSpeedUp(int speedUpEnable,
                           int speedUpBaseMark,
                           int speedUpMark,
                           int speedUpDropMark,
                           float speedUpRate) {
        this.speedUpEnable = speedUpEnable;
        this.speedUpBaseMark = speedUpBaseMark;
        this.speedUpMark = speedUpMark;
        this.speedUpDropMark = speedUpDropMark;
        this.speedUpRate = speedUpRate;
    }

    /**
     * Sizes are treated as bytes: each delta is multiplied by 8 and divided by 1024 per second,
     * giving the kbps shown in the text.
     */
    public void updateInfos( long audioSize, long videoSize, long videoOutputFrames,int audioFirstMs, int videoFirstMs,
                             int videoBuffer, int audioBuffer, int delay,
                             String cpuAndMem,String pullDetects) {

        // The first sample after construction or reset has nothing to compare with, so all rates
        // are 0.
        if ( lastTimeMs == -1 )
        {
            fps = 0 ;
            audioBitRate = 0 ;
            videoBitRate = 0 ;
        }
        else
        {
            // Counts whole seconds by integer division. For example, 2500 ms gives 2, so 60 new
            // frames give fps 30 and 16384 new audio bytes give 16384*8/(1024*2) = 64 kbps.
            // Anything under 1000 ms gives 0 and zeroes the rates.
            long detaSecond = (SystemClock.elapsedRealtime() - lastTimeMs )/1000 ;
            if ( detaSecond != 0 )
            {
                fps = (int)((videoOutputFrames - lastFrames)/detaSecond );
                audioBitRate = (audioSize - lastAudioSize)*8/(1024*detaSecond);
                videoBitRate = (videoSize - lastVideoSize)*8/(1024*detaSecond);
                DebugLog.d(TAG,"fps "+ (videoOutputFrames - lastFrames) +"   " + fps);
                DebugLog.d(TAG,"audioBitRate "+ (audioSize - lastAudioSize) +"   " + audioBitRate);
                DebugLog.d(TAG,"videoBitRate "+ (videoSize - lastVideoSize) +"   " + videoBitRate);
            }
            else
            {
                fps = 0 ;
                audioBitRate = 0 ;
                videoBitRate = 0 ;
            }
        }
        // The baseline moves on every call, including the zero-second case, so each rate covers
        // only the span since the call just before it.
        lastAudioSize = audioSize ;
        lastVideoSize = videoSize ;
        lastFrames = videoOutputFrames ;
        lastTimeMs = SystemClock.elapsedRealtime() ;
        this.videoBuffer = videoBuffer;
        this.audioBuffer = audioBuffer;
        this.delay = delay;
        this.cpuAndMem = cpuAndMem;
        this.pullDetects = pullDetects;
        this.videoFirstRender = videoFirstMs;
        this.audioFirstRender = audioFirstMs;
    }

    /**
     * Each call with true adds one to the count, even if dropping was already true; false only
     * clears the flag.
     */
    public void setDropFrame( boolean start )
    {
        dropFrame = start ;
        if (dropFrame)
            dropFrameCount++ ;
    }

    /**
     * Rebuilt from scratch on each render. infoCount goes up by one each time and forms the first
     * line. Strings still null, such as path before setPath, print as the word null.
     */
    private void updateText() {
        if (textView != null) {
            String infos;
            infoCount++;
            infos = "i: " + infoCount + "\n";
            infos += "fps: " + fps + "\n";
            infos += "delay: " + delay + "\n";

            infos += "droping: " + dropFrame + "/" + dropFrameCount + "\n";
            infos += "v buffer: " + videoBuffer + " Ms" + "\n";
            infos += "a buffer: " + audioBuffer + " Ms" + "\n";
            infos += "bitrate/v/a: " + videoBitRate + "/" + audioBitRate + " kbps" + "\n";
            infos += "cpu/mem : "+cpuAndMem + " MB"+"\n";
            infos += "pullDetect:"+pullDetects+"\n";
            infos += "firstRender v/a: " + videoFirstRender + "/" + audioFirstRender + " Ms" + "\n";
            infos += "speedUp: "+speedUpEnable+","+speedUpBaseMark+","+speedUpMark+","+speedUpDropMark+","+speedUpRate + "\n";
            infos += path + "\n";
            textView.setText(infos);
        }
    }
    private void updateNone() {
    }
    /**
     * lastTimeMs goes back to -1, so the next updateInfos reports zero rates and only sets a new
     * baseline; mode and the view are kept.
     */
    public void reset()
    {
        DebugLog.d(TAG,"reset");
        infoCount = 0 ;
        speedUpEnable = -1 ;
        speedUpBaseMark = -1 ;
        speedUpMark = -1 ;
        speedUpDropMark = -1 ;
        speedUpRate = -1 ;
        dropFrame = false ;
        dropFrameCount = 0 ;
        pullDetects = "";
        path = "";
        cpuAndMem = "";
        fps = 0;
        videoBuffer = 0;
        audioBuffer = 0;
        delay = 0 ;
        videoFirstRender = 0;
        audioFirstRender = 0;
        lastTimeMs = -1 ;
        audioBitRate = 0 ;
        videoBitRate = 0 ;
        lastFrames = 0 ;
        lastAudioSize = 0 ;
        lastVideoSize = 0 ;
    }

}
