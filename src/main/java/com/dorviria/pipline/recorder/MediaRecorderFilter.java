/*
 * Drives an Android MediaRecorder that takes video from an input Surface and audio from the
 * camcorder microphone, and writes an MPEG-4 file to the path given at construction. initialize,
 * or startRecording when not yet prepared, builds and prepares a recorder from the parameters. The
 * prepared recorder's Surface is what renderers draw into. Orientation and location must be set
 * before preparing, because they are copied into the recorder only then. While recording, each
 * drawFrame reports elapsed time to recordController; stop ends capture and release frees the
 * recorder.
 */
package com.dorviria.pipline.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.core.glcore.util.DebugLog;
import com.talvetra.moment.render.FrameData;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.render.RecordStats;
import com.dorviria.pipline.render.Renderer;

import java.nio.ByteBuffer;

/**
 * 使用MediaRecorder来实现录制工作
 */
public class MediaRecorderFilter extends BaseFilter {

    public static final String TAG = "MediaRecorderFilter";
    /**
     * 旋转的方向
     */
    private int videoOrientation = 0;

    /**
     * 录制开始的时间，毫秒为单位
     */
    private long recordStartTime = 0L;
    /**
     * Zero means unset: the location is written only when both coordinates are non-zero.
     */
    private float latitude;
    private float longitude;

    /**
     * 媒体录制的参数
     */
    RecordParameters params;
    String outputPath;
    MediaRecorder recorder;
    String filePath;

    /**
     * True only between a successful start() and stopRecorder, so stop() is never called on a
     * recorder that did not start.
     */
    private boolean recording;//是否已经在录制中

    /**
     * Carries the stage at which recording failed together with the wrapped cause; the stage can
     * be changed after construction.
     */
    public static class RecordException extends Exception {

        public enum FailureStage {
            STOP, RECORD,PREPARE,
        }

        private FailureStage stage;

        public RecordException(Exception e, FailureStage type) {
            super(e);
            this.stage = type;
        }

        public FailureStage getStage() {
            return stage;
        }

        public void setStage(FailureStage exceptionType) {
            stage = exceptionType;
        }
    }

    public MediaRecorderFilter(Context context, String mFilePath, RecordParameters parameters) {
        super(context);
        this.filePath = mFilePath;
        this.params = parameters;

    }

    /**
     * 初始化媒体录制器的必要参数
     *
     * @param mrCoreParameters 媒体录制器的参数
     */
    public void prepare(RecordParameters mrCoreParameters) {
        prepareRecorder(mrCoreParameters, videoOrientation);
    }


    private String withOrientationSuffix(String path, int orientation) {
        return path.replace(".mp4", "_" + orientation + ".mp4");
    }

    /**
     * 重新录制的时候要重新新建所有资源
     */
    private void prepareRecorder(RecordParameters mrCoreParameters, int orientation) {
        // A new instance is built on each call because a MediaRecorder cannot be reconfigured
        // after prepare. The Android API also requires the sources to be set before
        // setOutputFormat and the encoders after it.
        MediaRecorder mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mMediaRecorder.setOutputFile(filePath);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoEncodingBitRate(mrCoreParameters.videoBitrate);
        mMediaRecorder.setVideoSize(mrCoreParameters.videoWidth, mrCoreParameters.videoHeight);
        // The frame rate is fixed at 30 whatever the frame-rate fields in the parameters hold.
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setAudioEncodingBitRate(mrCoreParameters.audioBitrate);
        mMediaRecorder.setAudioSamplingRate(mrCoreParameters.audioSampleRate);
        mMediaRecorder.setAudioChannels(1);
        mMediaRecorder.setOrientationHint(orientation);
        if (latitude != 0 && longitude != 0) {
            mMediaRecorder.setLocation(latitude, longitude);
        }
        DebugLog.log("zk", "setOrientationHint" + videoOrientation);

        try {
            mMediaRecorder.prepare();
            Log.e("OBSERVER", "event PREPARE, time " + System.currentTimeMillis());
            // The old recorder is released and replaced only after prepare succeeds. On failure
            // the previous recorder, or null, stays, and a later start() on null throws and
            // reaches onError.
            if (recorder != null) {
                recorder.release();
            }
            recorder = mMediaRecorder;
        } catch (Exception e) {
            mMediaRecorder.release();
            Log.e(TAG, "MediaRecorder failed on prepare() " + e.getMessage());
        }
    }

    @Override
    public Renderer getRenderer() {
        return null;
    }

    private MediaRecorder getRecorder(RecordParameters parameters) {
        return recorder;
    }


    private void stopRecorder() {
        // MediaRecorder.stop() throws if no valid data was captured. That error is swallowed, and
        // recording is cleared either way.
        if (recorder != null && recording) {
            try {
                recorder.stop();
            } catch (Exception e) {
                recording = false;
            }
            recording = false;
        }
        // Zeroing the start time stops drawFrame from reporting elapsed time.
        recordStartTime = 0;

    }

    @Override
    public void startRecording(RecordParameters mrCoreParameters, EGLContext eglContext) {

        try {
            // prepared is set by initialize; without it, the recorder is built here before
            // start().
            if (!prepared) {
                prepare(mrCoreParameters);
            }
            getRecorder(mrCoreParameters).start();
            // The start time is set 100 ms ahead. For example, a start at 1000 ms stores 1100, so
            // drawFrame reports 0 until 1100 ms and then lags the wall clock by 100 ms.
            recordStartTime = System.currentTimeMillis() + 100;
            Log.e("OBSERVER", " start " + System.currentTimeMillis());
            recording = true;
        } catch (Exception e) {
            recording = false;
            recordStartTime = 0;
            recordController.onError(e);
        }
    }

    @Override
    public void onFrameAvailable(FrameData frames) {

    }

    @Override
    public void onDataAvailable(ByteBuffer buffer) {

    }

    @Override
    public MediaFilter.FilterState getCallback() {
        return null;
    }

    @Override
    public RecordStats getStats() {
        return new RecordStats();
    }

    @Override
    public void initialize(RecordParameters mrCoreParameters) {
        prepare(mrCoreParameters);
        // Marks the recorder as built so startRecording does not prepare it a second time.
        prepared = true;
    }

    @Override
    public void stop() {
        DebugLog.log("zk", "stopRecording");
        stopRecorder();
    }

    @Override
    public void release() {
        super.release();
        // Nulling the field makes getSurface return null afterwards.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }


    @RequiresApi(api = 21)
    @Override
    public Surface getSurface() {
        // Read into a local so the null check and getSurface() act on the same instance. The value
        // is null until a prepare has succeeded.
        MediaRecorder mediaRecorder = recorder;
        return mediaRecorder != null ? mediaRecorder.getSurface() : null;
    }

    @Override
    public BaseMediaFilter asRecorder() {
        return this;
    }

    @Override
    public boolean canRecord() {
        return true;
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();

        if (recordController != null && recordStartTime > 0) {
            // Milliseconds times 1000 gives microseconds. With recordStartTime 1100 and a clock of
            // 1600, this reports 500000; before 1100 the negative difference is clamped to 0.
            long recordTime = Math.max((System.currentTimeMillis() - recordStartTime) * 1000, 0);
            recordController.onRecordTime(recordTime);
        }
    }

    /**
     * 设置旋转角度
     * @param degree
     */
    @Override
    public void setVideoOrientation(int degree) {
        // Takes effect at the next prepare; a recorder that is already prepared keeps its old
        // hint.
        videoOrientation = degree;
        DebugLog.log("zk", "setVideoOrientation" + degree);

    }

    /**
     * 设置录制功能的经纬度
     */
    @Override
    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
