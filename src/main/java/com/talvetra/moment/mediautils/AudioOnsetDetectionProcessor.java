/*
 * Decodes an audio file with AudioDecoder and, as each PCM buffer arrives in onFrameAvailable,
 * either turns 16-bit samples into waveform points in Java or hands them to EssentiaProcess, which
 * produces beat and wave actions natively. Settings from setDetectRange, setWaveEnabled and
 * setPatEnabled are read by prepareAudio, which sizes the buffers, configures EssentiaProcess and
 * starts decoding, so they belong before it. Results collect in the shared lists beatActions and
 * waveActions. FinishListener is called from onFinished or from the EssentiaProcess completion
 * callback, and WaveUpdateListener every waveUpdateLen Java wave points. startPcmDecode is a
 * separate path that asks EssentiaProcess to decode a file to PCM and reports through
 * PcmFinishListener.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.util.Log;

import com.talvetra.essentia.EssentiaProcess;
import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.render.FrameData;
import com.talvetra.moment.render.Size;
import com.talvetra.moment.util.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioOnsetDetectionProcessor extends AudioProcessor implements AudioDecoder.FrameListener{
    private final String logTag = "AudioOnSetDetectionProcessor";
    /**
     * Created on demand by startPcmDecode or prepareAudio, and set back to null by
     * releasePcmDecoder, after which the next of those calls builds a new one.
     */
    EssentiaProcess essentiaProcess = null;
    /**
     * Chooses the per-buffer path: true copies each decoded buffer into frameBuffer for Java waves
     * or native detection, false cuts the stream into fixed windows for the RMS path in
     * onFrameAvailable and onFinished.
     */
    boolean javaMode = true;
    private Boolean released = false;
    long totalLengthMs;
    long startPtsMs;
    long endPtsMs;
    long durationMs;
    int sampleRate2;
    int channels2;
    int sampleBits;
    AudioDecoder decoder;
    /**
     * RMS-path state: each window spans windowMs, so at 44100 Hz samplesPerWindow is 4410 and for
     * 16-bit stereo windowBytes is 4410 * 2 * 16 / 8 = 17640; neededBytes is how many bytes
     * windowBuffer still lacks, carried between buffers.
     */
    int windowCount=0,samplesPerWindow=0,windowBytes=0,windowMs=100,windowIndex=0,rmsThreshold=0, neededBytes = 0;
    int maxRms=0,sumRms=0,sampleCount=0;
    ByteBuffer frameBuffer, windowBuffer;
    long totalBytes = 0;
    /**
     * One entry per window, filled in order by windowIndex; ptsArray holds microseconds relative
     * to startPtsMs.
     */
    float[] rmsValues;
    long[] ptsArray;
    List<FrameData> beatActions;
    List<Size> waveActions;
    FinishListener finishListener;
    WaveUpdateListener waveUpdateListener;
    PcmFinishListener pcmFinishListener;
    /**
     * Static, so the window count is shared by every instance; only the RMS branch of onFinished
     * resets it to 0.
     */
    static int frameIndex=0;
    private Boolean finishNotified = false;
    private final int modeRaw = 1;
    private final int modeAverage = 2;
    private final int modePeak = 3;
    private boolean waveEnabled = false;
    /**
     * prepareAudio clears this whenever pat detection is on or waves are off, so the Java path
     * runs only for wave-only jobs.
     */
    private boolean waveUsedJava = true;
    /**
     * Number of samples folded into one wave point: 1 keeps every sample, 4 emits one point per
     * four samples. A value below 1 never equals the counter, so no points are produced.
     */
    private int waveSpeed = 1;
    private int waveMode=1;  // 1 原始 2 平均 3峰值
    /**
     * Must be nonzero, since the Java wave loops take waveActions.size() % waveUpdateLen.
     */
    private int waveUpdateLen = 2000;
    private boolean patEnabled = true;

    /**
     * frameBuffer holds this many samples per channel. For 16-bit stereo that is 4608 * 2 * 16 / 8
     * = 18432 bytes, and frameBuffer is enlarged when a decoded buffer is larger than that.
     */
    private final int frameSize = 4608;
    /**
     * Maps a signed 16-bit sample onto about [-100, 100]: 32767 * 0.003051851 ≈ 99.99, cast to 99,
     * and -32768 gives about -100.003, cast to -100.
     */
    private final float sampleScale = 0.003051851F;

    /**
     * 设置要识别的时间区域
     * @param startTime    开始时间，单位：ms
     * @param duration   持续时间，单位：ms
     */
    public void setDetectRange(long startTime, long duration){
        // endPtsMs is fixed here, so clamping durationMs later in prepareAudio does not move it;
        // onFrameAvailable compares buffer times against endPtsMs * 1000. Example: start 2000,
        // duration 5000 gives end 7000 ms.
        startPtsMs = startTime;
        durationMs = duration;
        endPtsMs = startPtsMs + durationMs;
        Log.d(logTag,"setDetectRange: end...startPtsMs="  + startPtsMs + "; endPtsMs=" + endPtsMs);
    }

    /**
     * Stores the wave settings for the next prepareAudio and pushes them at once to an existing
     * EssentiaProcess; waveUsedJava can still be overridden by prepareAudio.
     */
    public void setWaveEnabled(boolean isEnable, boolean usedJavaOrJNI, int speed, int waveMode, int waveUpdateLen){
        this.waveEnabled = isEnable;
        this.waveUsedJava = usedJavaOrJNI;
        this.waveSpeed = speed;
        this.waveMode = waveMode;
        this.waveUpdateLen = waveUpdateLen;

        if (null != essentiaProcess) {
            essentiaProcess.setWaveEnabled(waveEnabled, waveSpeed, this.waveMode, this.waveUpdateLen);
        }

        Log.d(logTag,"setWaveEnabled: end..."
                +"waveEnabled="  + waveEnabled
                + ";waveUsedJava=" + waveUsedJava
                + ";waveSpeed=" + waveSpeed
                + ";waveMode=" + waveMode
                + ";waveUpdateLen=" + waveUpdateLen);
    }

    /**
     * Stored for prepareAudio, which uses it to choose between Java and native processing, and
     * forwarded to an existing EssentiaProcess.
     */
    public void setPatEnabled(boolean patEnabled){
        this.patEnabled = patEnabled;

        if (null != essentiaProcess) {
            essentiaProcess.setPatEnabled(patEnabled);
        }

        Log.d(logTag,"setPatEnabled: end..."+"patEnabled="  + patEnabled);
    }

    /**
     * Resets both result lists, reuses or creates an EssentiaProcess, registers a PCM listener and
     * starts audioDecodePCM on pathEos into pathPcm. The returned flag is true once that call is
     * made; the size arrives through the listener and is forwarded to pcmFinishListener.
     */
    public boolean startPcmDecode(String pathEos, String pathPcm, int audioDecodeSpeed){
        boolean enable = false;
        Log.e(logTag, "prepare: AudioDecoder_PCM...begin"
                + ", path="+pathEos
                + ";outPath=" + pathPcm + "; sampleSpeed=" + audioDecodeSpeed);

        waveActions = new ArrayList<Size>();
        beatActions = new ArrayList<FrameData>();
        if(null != beatActions)
        {
            beatActions.clear();
        }
        if(null != waveActions)
        {
            waveActions.clear();
        }
        // Captured by the listener below to log the elapsed time when the PCM size is reported.
        long pcmStartTime = System.currentTimeMillis();
        if(null == essentiaProcess)
        {
            // pcm decode
            essentiaProcess = new EssentiaProcess(true);
        }
        if(null != essentiaProcess)
        {
            essentiaProcess.setOnPcmFinishListener(new EssentiaProcess.OnPcmFinishListener() {
                @Override
                public void onPcmFinish(long size) {
                    // Reads the field, not a captured reference, so a report arriving after
                    // releasePcmDecoder has set it to null is dropped.
                    if(null != essentiaProcess) {
                        Log.e(logTag, "prepare: AudioDecoder_PCM...end, size=" + size + ";total time(ms)=" + (System.currentTimeMillis()-pcmStartTime));
                        if (null != pcmFinishListener) {
                            pcmFinishListener.onPcmFinish(size);
                        }
                    }
                }
            });
            essentiaProcess.audioDecodePCM(pathEos,pathPcm,audioDecodeSpeed);
            Log.e(logTag, "prepare: AudioDecoder_PCM...end");
            enable = true;
        }

        return enable;
    }

    /**
     * Detaches the PCM listener and drops the reference, so the next startPcmDecode or
     * prepareAudio builds a new EssentiaProcess.
     */
    public void releasePcmDecoder(){
        Log.e(logTag, "prepare: audioDecodeRelease...begin");
        if(null != essentiaProcess)
        {
            essentiaProcess.setOnPcmFinishListener(null);
            essentiaProcess = null;
        }
        Log.e(logTag, "prepare: AudioDecoder_PCM...end");
    }

    /**
     * nattive 获取音频节拍线程回调
     */
    private EssentiaProcess.OnProcessCompleteListener completeListener =
            new EssentiaProcess.OnProcessCompleteListener() {
        // Copies the native results into the shared lists: each beat becomes a FrameData with
        // startPts in timeUs, endPts (an end time, not a length) in durationUs and action in
        // frameIndex, and each wave value becomes a Size.width. The returned lists are cleared
        // afterwards and onProcessDone is called. Nothing is copied while finishListener is null.
        @Override
        public void onProcessComplete()
        {
            if (null != essentiaProcess && null != finishListener) {
                if (null != beatActions) {
                    beatActions.clear();
                    List<EssentiaProcess.BeatAction> actionList = essentiaProcess.getActionList();
                    if (actionList != null && !actionList.isEmpty()) {
                        Log.d(logTag, "onProcessComplete: beat num=" + actionList.size());
                        for (int i = 0; i < actionList.size(); i++) {
                            FrameData beatAction = new FrameData();
                            if (null != beatAction) {
                                beatAction.timeUs = actionList.get(i).startPts;
                                beatAction.durationUs = actionList.get(i).endPts;
                                beatAction.frameIndex = actionList.get(i).action;
                                beatActions.add(beatAction);
                            }
                        }
                        actionList.clear();
                    }
                }
                if (null != waveActions) {
                    waveActions.clear();
                    List<EssentiaProcess.WaveAction> waveActionList = essentiaProcess.getWaveActionList();
                    if (waveActionList != null && !waveActionList.isEmpty()) {
                        Log.d(logTag, "onProcessComplete: wave num=" + waveActionList.size());
                        for (int i = 0; i < waveActionList.size(); i++) {
                            Size waveAction = new Size();
                            if (null != waveAction) {
                                waveAction.width = waveActionList.get(i).value;
                                waveActions.add(waveAction);
                            }
                        }
                        waveActionList.clear();
                    }
                }
                Log.d(logTag, "onProcessComplete: end");
                finishListener.onProcessDone();
            }
        }
    };

    /**
     * Builds a new AudioDecoder, resets the lists and one-shot flags, picks Java or native
     * processing and configures EssentiaProcess for the native case, then prepares the decoder
     * over the detect range and starts it with this as frame listener. Returns the prepare result;
     * on failure no buffers are allocated and nothing starts.
     */
    public boolean prepareAudio(String path) {
        Log.d(logTag, "prepare: begin... path="+path);

        decoder = new AudioDecoder();
        if(javaMode)
        {
            waveActions = new ArrayList<Size>();
            beatActions = new ArrayList<FrameData>();
            if(null != beatActions)
            {
                beatActions.clear();
            }
            if(null != waveActions)
            {
                waveActions.clear();
            }
            jniDetectDone = false;
            finishNotified = false;
            // Example: waveEnabled true with patEnabled true still switches to native, as does
            // waveEnabled false; only waves on with pat off keeps Java.
            if(waveUsedJava && (patEnabled || !waveEnabled)){
                waveUsedJava = false; //java只识别波形，其他都在jni识别
            }
            Log.e(logTag, "prepare: AudioDecoder_PCM...1"+"path=" + path+ ";waveUsedJava="+waveUsedJava);
            if(!waveUsedJava)
            {
                if(null == essentiaProcess)
                {
                    essentiaProcess = new EssentiaProcess(false);
                }
                if(null != essentiaProcess)
                {
                    // The listener is removed while reset runs and attached again only after the
                    // new range and wave settings are in place.
                    essentiaProcess.setOnCompleteListener(null);
                    essentiaProcess.reset();

                    essentiaProcess.setDetectRange((int)startPtsMs, (int)endPtsMs);
                    essentiaProcess.setBeatLength(0);
                    essentiaProcess.setWaveEnabled(waveEnabled, waveSpeed, this.waveMode, this.waveUpdateLen);
                    essentiaProcess.setOnCompleteListener(completeListener);
                }
            }
        }
        decoder.setDecodeRange(startPtsMs, durationMs);
        boolean isOk = decoder.prepare(path);
        if (isOk) {
            sampleBits = decoder.getSampleBits();
            channels2 = decoder.getChannels();
            sampleRate2 = decoder.getSampleRate();
            Log.d(logTag, "prepare: audioSampleBits="+sampleBits+";audioSampleChannels=" + channels2 + ";audioSamplerate=" + sampleRate2);
            // This holds the decoder's duration in microseconds, which is why durationMs is scaled
            // by 1000 before comparing. Example: requested 60000 ms on a 45,000,000 us track
            // clamps durationMs to 45000.
            totalLengthMs = decoder.getDurationUs();
            //传人的时长大于音乐的时长，那么就以音乐的时长为准。
            if (durationMs * 1000 >totalLengthMs) {
                durationMs = totalLengthMs / 1000;
            }
            // Integer division drops a trailing partial window: 45000 ms gives 450 windows of 100
            // ms.
            windowCount =(int) (durationMs / windowMs);
            rmsValues = new float[windowCount];
            ptsArray = new long[windowCount];
            // A new list replaces the one made above, so a list obtained from getBeatActions
            // earlier no longer receives results.
            beatActions=new ArrayList<FrameData>();
            samplesPerWindow =(int) (sampleRate2 * windowMs * 1f / 1000);
            windowBytes = samplesPerWindow * channels2 * sampleBits / 8;
            if(javaMode)
            {
                frameBuffer = ByteBuffer.allocate(frameSize * channels2 * sampleBits / 8);
                frameBuffer.position(0);
            }
            windowBuffer = ByteBuffer.allocate(windowBytes);
            windowBuffer.position(0);
            // The first window starts empty, so all of its bytes are still needed.
            neededBytes = windowBuffer.capacity();
            decoder.setFrameListener(this);
            decoder.start();
        }
        Log.d(logTag, "prepare: end...");
        return isOk;
    }


    /**
     * Returning null ends an AudioPlayer processor chain, so a packet passed through this
     * processor is not played.
     */
    @Override
    public FrameBuffer processFrame(FrameBuffer data, int size, long time) {
        return null;
    }


    /**
     * Only the decoder is released; EssentiaProcess and the result lists are kept.
     */
    @Override
    public void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public void seekTo(long seekTimeMs) {
    }

    /**
     * Root mean square of one window of little-endian 16-bit PCM. Stereo adds left and right into
     * a short, which wraps past 16 bits, before squaring; other channel counts return 0. Example:
     * mono samples 3 and -4 give sqrt((9 + 16) / 2) ≈ 3.54, returned as 3.
     */
    int computeRms(ByteBuffer windowBuffer)
    {
        int rms= 0;
        byte[] data = windowBuffer.array();
        if(channels2 ==1)
        {
            long sum = 0;
            for(int i=0;i< samplesPerWindow; i++) {
                // The high byte is shifted and masked and the low byte masked to drop sign
                // extension: bytes 0x34, 0x12 become 0x1234.
                short value = (short) (((data[2 * i+1]<<8)&0xff00) | (data[2 * i]& 0xff));
                sum+= (value*value);
            }
            rms = (int) Math.sqrt(sum*1.0f/ samplesPerWindow);
        }else if(channels2 ==2)
        {
            long sum = 0;
            for(int i=0;i< samplesPerWindow; i++) {
                short value = (short) (((data[4 * i+1]<<8)&0xff00) | (data[4 * i]& 0xff));
                short valueRight = (short) (((data[4 * i+3]<<8)&0xff00) | (data[4 * i+2]& 0xff));
                short mix = (short) (value +valueRight);
                sum+= mix*mix;
            }
            rms = (int) Math.sqrt(sum*1.0f/ samplesPerWindow);
        }
        return rms;
    }

    private long startTime = 0;
    private long waveStartTime = 0;
    private boolean jniDetectDone = false;
    private long totalSampleCount = 0;
    /**
     * Buffers that are empty or start after endPtsMs are only logged. In Java mode the bytes are
     * copied into frameBuffer and either reduced to wave points here or passed to
     * essentiaProcess.prepare; otherwise they fill fixed-size windows whose RMS is stored.
     */
    @Override
    public void onFrameAvailable(ByteBuffer buffer, MediaCodec.BufferInfo audioBufferInfo) {
        // Resets the read position so the copy starts at the first byte of the buffer.
        buffer.position(0);
        // Both stamps are set on the first buffer only; onFinished logs the cost from startTime.
        if(0 == waveStartTime){
            waveStartTime = System.currentTimeMillis();
        }
        if(0 == startTime){
            startTime = System.currentTimeMillis();
        }
        //在监测范围内 并且 数据量大于0
        if(audioBufferInfo.presentationTimeUs <= endPtsMs * 1000&& audioBufferInfo.size>0){
            if(javaMode)
            {
                frameBuffer.clear();
                frameBuffer.position(0);
                //copy到frameBuffer
                if (audioBufferInfo.size > frameBuffer.capacity()) {
                    frameBuffer = ByteBuffer.allocate(audioBufferInfo.size);
                }
                buffer.get(frameBuffer.array(),0,audioBufferInfo.size);
                byte[] frameData = frameBuffer.array();
                // Samples per channel: 18432 bytes * 8 / 16 / 2 = 4608.
                int samplers = audioBufferInfo.size*8/sampleBits/channels2;
                totalSampleCount += samplers;

                if(waveUsedJava)
                {
                    // Raw mode keeps one sample per waveSpeed. speedCount is local, so samples
                    // left over at the end of a buffer never make a point.
                    if(waveMode == modeRaw){
                        int speedCount = 0;
                        if (channels2 == 1) {
                            for (int i = 0; i < samplers; i++) {
                                short value = (short) (((frameData[2 * i * channels2 + 1] << 8) & 0xff00) |
                                        (frameData[2 * i * channels2] & 0xff));
                                int normalize = (int) (value * sampleScale); //取值[-100,100]
                                speedCount++;
                                if (speedCount == waveSpeed) {
                                    speedCount = 0;
                                    Size action = new Size();
                                    if (null != action) {
                                        action.width = normalize;
                                        waveActions.add(action);
                                    }
                                    // Fires at sizes 2000, 4000, and so on when waveUpdateLen is
                                    // 2000.
                                    if (waveActions.size() % waveUpdateLen == 0) {
                                        if (null != waveUpdateListener) {
                                            waveUpdateListener.onWaveUpdate();
                                        }
                                        waveStartTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        } else if (channels2 == 2) {
                            //取左声道
                            for (int i = 0; i < samplers; i++) {
                                // With two channels the index 2 * i * 2 = 4 * i steps over each
                                // right sample.
                                short value = (short) (((frameData[2 * i * channels2 + 1] << 8) & 0xff00) |
                                        (frameData[2 * i * channels2] & 0xff));
                                int normalize = (int) (value * sampleScale); //取值[-100,100]
                                speedCount++;
                                if (speedCount == waveSpeed) {
                                    speedCount = 0;
                                    Size action = new Size();
                                    if (null != action) {
                                        action.width = normalize;
                                        waveActions.add(action);
                                    }
                                    if (waveActions.size() % waveUpdateLen == 0) {
                                        if (null != waveUpdateListener) {
                                            waveUpdateListener.onWaveUpdate();
                                        }
                                        waveStartTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    } else if(waveMode == modeAverage){
                        // Average mode sums waveSpeed normalized samples of the first channel and
                        // emits their integer mean: speed 4 with 10, 20, -5, 3 gives 28 / 4 = 7.
                        int speedCount = 0;
                        int value;
                        int normalize;
                        long totalValue = 0;
                        int newValue;
                        for (int i = 0; i < samplers; i++) {
                            value = (short) (((frameData[2 * i * channels2 + 1] << 8) & 0xff00) |
                                    (frameData[2 * i * channels2] & 0xff));
                            normalize =(int) (value * sampleScale); //取值[-100,100]
                            speedCount++;
                            totalValue+= normalize;
                            if(speedCount == waveSpeed){
                                Size action = new Size();
                                if (null != action) {
                                    newValue = (int)(totalValue/speedCount);
                                    action.width = newValue;
                                    waveActions.add(action);
                                }
                                speedCount = 0;
                                totalValue = 0;
                                if (waveActions.size() % waveUpdateLen == 0) {
                                    if (null != waveUpdateListener) {
                                        waveUpdateListener.onWaveUpdate();
                                    }
                                    waveStartTime = System.currentTimeMillis();
                                }
                            }
                        }
                    } else if(waveMode == modePeak){
                        // Peak mode tracks min and max over each group and emits whichever has the
                        // larger magnitude, the max on a tie: -40 and 25 give -40. The start
                        // values 100 and -100 are the ends of the normalized range, so the first
                        // sample replaces both.
                        int speedCount = 0;
                        int value;
                        int minVaule = 100;
                        int maxVaule = -100;
                        for (int i = 0; i < samplers; i++) {
                            value = (short) (((frameData[2 * i * channels2 + 1] << 8) & 0xff00) |
                                    (frameData[2 * i * channels2] & 0xff));
                            value= (int) (value * sampleScale); //取值[-100,100]
                            speedCount++;
                            if(value > maxVaule){
                                maxVaule = value;
                            }
                            if(value < minVaule){
                                minVaule = value;
                            }
                            if(speedCount == waveSpeed){
                                Size action = new Size();
                                if (null != action) {
                                    value = Math.abs(minVaule)>maxVaule ? minVaule : maxVaule;
                                    action.width = value;
                                    waveActions.add(action);
                                }
                                speedCount = 0;
                                maxVaule = -100;
                                minVaule = 100;
                                if (waveActions.size() % waveUpdateLen == 0) {
                                    if (null != waveUpdateListener) {
                                        waveUpdateListener.onWaveUpdate();
                                    }
                                    waveStartTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                }
                else
                {
                    // samplers tells the native side how many per-channel samples of frameData
                    // belong to this buffer, since the array may be longer.
                    if(essentiaProcess!= null) {
                        essentiaProcess.prepare(frameData, samplers, channels2);
                    }
                }
            }else{
                // Bytes are packed into windowBuffer across buffer boundaries. Example:
                // windowBytes 17640 and 4096-byte buffers store 16384 bytes in four calls, leaving
                // neededBytes at 1256; the fifth completes the window, its RMS is stored and the
                // other 2840 bytes start the next window.
                int needSize = neededBytes;
                int dataSize = audioBufferInfo.size;
                int leftDataSize = dataSize;
                totalBytes+=dataSize;
                DebugLog.log(logTag,"janedoe====== buffer limit "+windowBuffer.limit()  +"    "+windowIndex+"dataSIze = "+ dataSize);
                //防止数据超出末尾
                if(frameIndex >= windowCount -1)
                {
                    leftDataSize = 0;
                }
                while (leftDataSize !=0){
                    if(needSize>leftDataSize){
                        //剩余数据不足一个窗口，先存入窗口缓冲
                        buffer.get(this.windowBuffer.array(),this.windowBuffer.capacity() -needSize, leftDataSize);
                        neededBytes-= leftDataSize;
                        leftDataSize = 0;
                    }else{
                        //go on 一次能占满一个的情况
                        buffer.get(this.windowBuffer.array(),this.windowBuffer.capacity() -needSize,needSize);
                        rmsValues[windowIndex] = computeRms(windowBuffer);
                        sumRms+=rmsValues[windowIndex];
                        if(maxRms<rmsValues[windowIndex])
                        {
                            maxRms = (int) rmsValues[windowIndex];
                        }
                        // The stored time is the buffer's start relative to startPtsMs, shared by
                        // every window completed within that buffer.
                        ptsArray[windowIndex] = audioBufferInfo.presentationTimeUs - startPtsMs*1000;
                        windowBuffer.clear();
                        windowBuffer.position(0);
                        ++windowIndex;
                        neededBytes =  windowBuffer.capacity();
                        leftDataSize-=needSize;
                        needSize = neededBytes;
                        frameIndex++;
                        if(frameIndex >= windowCount -1) {
                            //防止index越界
                            leftDataSize = 0;
                        }
                    }
                }
            }
        } else{
            Log.d(logTag, "onFrameAvailable: end...data time:" + audioBufferInfo.presentationTimeUs + "; end time:" + (endPtsMs*1000)
                    + "; info.size=" + audioBufferInfo.size);
        }
    }

    /**
     * Runs when decoding ends. Java wave mode calls finishListener at most once per prepareAudio,
     * guarded by finishNotified; native mode runs essentiaProcess.detect once, guarded by
     * jniDetectDone, and results reach the lists through completeListener, so the logged counts
     * show only what had been copied when detect returned.
     */
    @Override
    public void onFinished() {
        if(javaMode)
        {
            frameBuffer.clear();
            frameBuffer.position(0);

            if(waveUsedJava) {
                if (null != finishListener && !finishNotified) {
                    int waveCount = 0;
                    if (waveActions != null && !waveActions.isEmpty()) {
                        waveCount = waveActions.size();
                    }
                    Log.d(logTag, "onFinished: end..."
                            + " (java) waveNum=" + waveCount + " totalSize=" + totalSampleCount
                            + ", total cost time(ms):" + (System.currentTimeMillis() - startTime));
                    finishListener.onProcessDone();
                    finishNotified = true;
                }
            }else
            {
                if(null != essentiaProcess) {
                    int waveCount = 0;
                    int beatCount = 0;
                    if (!jniDetectDone) {
                        jniDetectDone = true;
                        essentiaProcess.detect(null);

                        if (waveActions != null && !waveActions.isEmpty()) {
                            waveCount = waveActions.size();
                        }
                        if (beatActions != null && !beatActions.isEmpty()) {
                            beatCount = beatActions.size();
                        }
                        Log.d(logTag, "onFinished: end..." + "(jni) waveNum=" + waveCount
                                + " beatNum=" + beatCount
                                + ",total cost time(ms):" + (System.currentTimeMillis() - startTime));
                    }
                }
            }
        }else
        {
            //PAT识别 目前此处未用
            frameIndex = 0;
            // windowCount must be positive here. The threshold is the root mean square of the mean
            // and the peak: mean 300 and peak 900 give sqrt((90000 + 810000) / 2) ≈ 670.
            sumRms = sumRms/windowCount;
            rmsThreshold = (int) Math.sqrt((sumRms * sumRms + maxRms * maxRms)*1.0f/2);
            FrameData action = null;
            // A run of windows above the threshold becomes one FrameData from the run's first
            // window start to its end, both offset by ptsArray[0]: loud windows 3 to 5 give timeUs
            // p0 + 300000 and, when window 6 is quiet, durationUs p0 + 600000.
            for(int i =0;i<windowCount;i++)
            {
                if(rmsValues[i] >rmsThreshold)
                {
                    Log.d(logTag,"janedoe ============= pts " + ptsArray[i]);
                    if(action ==null){
                        action = new FrameData();
                        action.frameIndex = 1;
                        action.timeUs = ptsArray[0]+windowMs*i *1000;
                        action.durationUs = ptsArray[0]+(i+1)*windowMs*1000;
                    }else{
                        action.durationUs = ptsArray[0]+(i+1)*windowMs*1000;
                    }
                }else{
                    if(null!= action)
                    {
                        action.durationUs = ptsArray[0]+windowMs*i *1000;
                        beatActions.add(action);
                        action = null;
                    }
                }
            }
            if(null!= finishListener)
            {
                finishListener.onProcessDone();
            }
        }
    }

    /**
     * Returns the live list; prepareAudio and startPcmDecode replace it and cancel clears it.
     */
    public List<FrameData> getBeatActions() {
        return beatActions;
    }

    public List<Size> getWaveActions() {
        return waveActions;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setWaveUpdateListener(WaveUpdateListener waveUpdateListener) {
        this.waveUpdateListener = waveUpdateListener;
    }

    public void setPcmFinishListener(PcmFinishListener listener) {
        this.pcmFinishListener = listener;
    }

    /**
     * onProcessDone is called before the lists are cleared, then onWaveUpdate and onPcmFinish(0)
     * follow the clear. Dropping all three listeners afterwards keeps completeListener and the PCM
     * callback, which check them for null, from reporting again.
     */
    public void cancel(){
        Log.d(logTag, "cancel: begin...");
        if(!released)
        {
            release();
        }
        if(null!=finishListener) {
            finishListener.onProcessDone();
        }
        if(beatActions != null){
            beatActions.clear();
        }
        if(waveActions != null){
            waveActions.clear();
        }
        if(waveUpdateListener != null){
            waveUpdateListener.onWaveUpdate();
        }

        if(pcmFinishListener != null){
            pcmFinishListener.onPcmFinish(0);
        }

        pcmFinishListener = null;
        waveUpdateListener = null;
        finishListener = null;
        Log.d(logTag, "cancel: end...");
    }

    /**
     * Called from onFinished, the native completion callback or cancel.
     */
    public interface FinishListener{
        /**
         * Process Done
         */
        void onProcessDone();
    }

    /**
     * Called every waveUpdateLen Java wave points and once from cancel.
     */
    public interface WaveUpdateListener{
        void onWaveUpdate();
    }

    /**
     * length is the size reported by EssentiaProcess, or 0 from cancel.
     */
    public interface PcmFinishListener{
        void onPcmFinish(long length);
    }
}
