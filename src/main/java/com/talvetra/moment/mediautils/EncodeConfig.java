/*
 * Holds default capture and encode settings. Every size starts at zero, and each data source and
 * the decoder mode start at -1.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.CoreParameters;

public class EncodeConfig extends CoreParameters {

    public int bitDepth = 16;//音视频采样的位深

    public EncodeConfig ( ) {

        previewHeight = 0 ;
        previewWidth = 0 ;
        encodeWidth = 0 ;
        encodeHeight = 0 ;
        videoWidth = 0 ;
        videoHeight = 0 ;
        visualWidth = 0;
        visualHeight = 0;

        //视频硬编模块参数配置
        videoFrameRate = 30;
        iFrameInterval = 1;
        // 3 * 1024 * 1024 equals 3,145,728.
        videoBitrate = 3 * 1024 * 1024;

        // 音频硬编模块参数配置
        audioBitrate = 64000;

        //设置解码器模式,将要使用的配置选中
        decoderMode = -1;
        faceDetectMode = 30000;

        //设置音视频模块数据来源
        videoDataSource = -1;
        audioDataSource = -1;

        //音视频采集模块参数配置
        audioSampleRate = 44100;//采样率
        audioChannels = 1;//声道
        audioFormat = 5;//采样格式
        captureFrameRate = 20;//帧率
        captureResolutionLevel = 2;//采集分辨率
        cameraFacing = 0;//后置采集
        // About 16/9.
        aspectRatio = 1.7777778f;
        customResolution = false;//非定制分辨率
    }
}
