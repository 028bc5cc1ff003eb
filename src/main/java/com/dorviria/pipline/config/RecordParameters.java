/*
 * Holds recording settings as mutable public fields on top of the inherited core parameters, and
 * recorder code reads them directly. The defaults give frame-rate bounds of 15 to 20 and a
 * 720x1280 record size.
 */
package com.dorviria.pipline.config;

import com.core.glcore.config.CoreParameters;
import com.dorviria.pipline.api.PipelineEngine;

public class RecordParameters extends CoreParameters {

    public int minFrameRate = 15;
    public int maxFrameRate = 20;
    /**
     * 是否使用前置摄像头
     */
    public boolean useFrontCamera = false;
    public boolean flashEnabled = false;
    public boolean debug = false;
    /**
     * 视频最小的录制时间
     */
    public long minDuration = 2000;
    /**
     * 视频最大的录制时间
     */
    public long maxDuration = 5000;

    /**
     * 录制的步长
     */
    public long durationStep = 5;


    /**
     * 临时文件的路径
     */
    public String tempPath;
    /**
     * 采集预览的宽度
     */
    public int previewWidth;
    /**
     * 采集预览的高度
     */
    public int previewHeight;

    /**
     * 缩放比例
     */
    public float zoom;
    public int cameraId;
    /**
     * 旋转角度
     */
    public int rotation;
    /**
     * 硬编码还是软编码
     */
    public PipelineEngine.DecodeMode decodeMode;

    /** Size of the recorded video. */
    public int recordWidth = 720;
    /**
     * MediaRecorderFilter takes its video size from the inherited videoWidth and videoHeight, not
     * from recordWidth and recordHeight.
     */
    public int recordHeight = 1280;
    public int frameInterval;
    public int videoCodecMode;
    public int audioCodecMode;
    public int cropMode;


}
