/*
 * Drives preview playback or file export of an edit project that joins clips, applies speed
 * changes and mixes background audio. A start call parses or takes the project and runs
 * prepareEdit, which opens one source per clip path, registers each cut as a segment, sums the
 * timeline length and builds the speed, mix and volume processors, the renderer and the video
 * pipeline. It then adds either a MediaWriter encoder (export) or an AudioPlayer (preview).
 * startPlayer works only after a successful prepare: it starts the pipeline and creates the
 * SegmentPlayer, whose callback passes decoded audio, formats, textures and frame timing into the
 * pipeline and reports progress. Timeline positions are the decoder pts plus seekOffset, in
 * microseconds, which seekTo, onStop and resetPlayback share. release tears everything down, and a
 * new start call is needed before playing again.
 */
package com.talvetra.moment.pipeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.core.glcore.config.MRConfig;
import com.core.glcore.egl.GlContext;
import com.core.glcore.util.DebugLog;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.mediautils.AudioMixerProcessor;
import com.talvetra.moment.mediautils.AudioPlayer;
import com.talvetra.moment.mediautils.AudioScaleProcessor;
import com.talvetra.moment.mediautils.AudioVolumeProcessor;
import com.talvetra.moment.mediautils.EncodeConfig;
import com.talvetra.moment.mediautils.FileMediaSource;
import com.talvetra.moment.mediautils.MediaPipeline;
import com.talvetra.moment.mediautils.MediaSource;
import com.talvetra.moment.mediautils.MediaSourceManager;
import com.talvetra.moment.mediautils.MediaWriter;
import com.talvetra.moment.mediautils.SegmentPlayer;
import com.talvetra.moment.mediautils.SpeedControl;
import com.talvetra.moment.mediautils.VideoPipeline;
import com.talvetra.moment.mediautils.model.AudioEffect;
import com.talvetra.moment.mediautils.model.BackgroundAudio;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.talvetra.moment.mediautils.model.TimeScale;
import com.talvetra.moment.mediautils.model.VideoEffects;
import com.talvetra.moment.model.Frame;
import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.model.MediaCallbacks;
import com.talvetra.moment.render.VideoRenderer;
import com.talvetra.moment.util.LogUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频素材合成控制
 * <p>
 * 实现了视频片段的拼接
 * 此处实现了纯本地的拼接合成
 */
public class MediaProcessor implements MediaPipeline.FirstFrameListener {

    public static void doNothing() {
    }

    /**
     * 编辑进度回调，用于UI同步
     */
    public static interface TimeListener {
        /**
         * base is the current seekOffset and pts is the timeline position (decoder pts plus
         * seekOffset); on completion this is called once with base and offset 0 and the largest
         * position reached.
         */
        void onTimeUpdate(long base, long offset, long pts);
    }

    /**
     * 播放进度的回调，用于回调编辑后的进度
     */
    public static interface PtsListener {
        /**
         * In preview the value is the audio player position plus seekOffset; in export it is the
         * pipeline pts passed through unchanged.
         */
        void onPts(long pts);
    }

    /**
     * 编辑停止时回调
     */
    public static interface StopListener {
        /**
         * Called from the player's stop callback, before the pipeline, clock, speed and mix
         * processors are reset.
         */
        void onStop();
    }

    /**
     * 编辑播放结束或暂停时回调
     */
    public static interface CompletionListener {
        /**
         * Fired on natural completion and also on every pause(), where it runs on a newly started
         * thread rather than the caller's.
         */
        void onComplete();
    }

    /**
     * 渲染出第一帧并暂停后回调
     */
    public static interface FirstFrameListener {
        /**
         * Fired after the first rendered frame has paused playback, which happens only when no
         * ready checker reports ready and playback was not marked as running.
         */
        void onFirstFrame();
    }

    /**
     * 反馈是否准备好
     */
    public static interface ReadyChecker {
        /**
         * Returning true makes first-frame handling return early, so playback is not paused.
         */
        boolean isReady();
    }

    //Log TAG
    private String logTag = "MomoProcess";

    //视频长度 = sum(视频片段长度)
    private long totalDuration = 0;
    //错误监听
    private MediaCallbacks.OnErrorListener errorListener;
    /**
     * Held while errorRelay forwards an error, so the forward is serialized against other holders
     * of this lock.
     */
    private Object errorLock = new Object();
    /**
     * Receives the fraction (seekOffset + pts) / totalDuration; for example a seekOffset of
     * 2,000,000, pts 500,000 and total 10,000,000 give 0.25.
     */
    private MediaCallbacks.ProcessListener progressListener;
    private WeakReference<Context> contextRef;
    /**
     * Held weakly, so the holder is not kept alive by this object; release clears it.
     */
    private WeakReference<SurfaceHolder> surfaceHolderRef;
    /**
     * Copied into the SegmentPlayer only when startPlayer creates it, so a change after that has
     * no effect on the existing player.
     */
    private boolean looping = false;
    /**
     * Acts as a running flag: set by prepare, start and resume, cleared by pause, seek and
     * completion; isPlaying reports it in preview mode, and onFirstFrame only pauses while it is
     * false.
     */
    private boolean seekWithPause = false;
    private long ptsOffset = 0L;
    private PtsListener ptsListener;

    /**
     * Largest timeline position seen from audio or video data; it is reported at completion and
     * then zeroed, and onStop zeroes it too.
     */
    private long maxPts = 0;
    private TimeListener timeListener;
    private CompletionListener completionListener;
    /**
     * Guards the time listener call and the maxPts update done for each video frame.
     */
    private Object callbackLock = new Object();
    /**
     * Timeline start of the current decode run in microseconds; set by seekTo, and zeroed by
     * startWithModel, onStop and resetPlayback.
     */
    private long seekOffset = 0L;

    /**
     * Filter last passed to addFilter.
     */
    private project.android.imageprocessing.filter.BasicFilter filter;

    /**
     * True only after prepareEdit succeeds; startPlayer refuses to run without it and release
     * clears it.
     */
    private boolean prepared = false;

    /**
     * A single relay handed to every source, the pipeline and the writer, so the listener can be
     * replaced through setErrorListener without re-registering with those objects.
     */
    private MediaCallbacks.OnErrorListener errorRelay = new MediaCallbacks.OnErrorListener() {
        @Override
        public void onError(int what, int extra, String errorMsg) {
            synchronized (errorLock) {
                if (errorListener != null) {
                    errorListener.onError(what, extra, errorMsg);
                }
            }
        }
    };

    private StopListener stopListener;
    private FirstFrameListener firstFrameListener;
    // Media encode config and runtime params.
    EncodeConfig config;

    // Track if we are started.
    private boolean started = false;
    /**
     * Set by the start calls: true sends video to a screen surface and audio to an AudioPlayer;
     * false sends both into a MediaWriter and makes completion call release.
     */
    private boolean previewMode = false;

    /**
     * Shared with the pipeline as its stop flag; ensureMediaSink clears it and release sets it
     * first, before anything is torn down.
     */
    private AtomicBoolean releasing = new AtomicBoolean(false);
    /**
     * Guards configuration, listener setters, start, stop and release against each other.
     */
    private Object stateLock = new Object();

    //resources
    GlContext glContext;
    private ReadyChecker readyChecker;

    /**
     * Chooses how a decoded video format is handled: with rotation by the pipeline when false, or
     * as a renderer frame size when true; it is also passed to the renderer at prepare time.
     */
    private boolean surfaceMode = false;

    /**
     * 设置视频声音编码参数
     */
    public void setAudioParams(int sampleRate, int channels, int depth,
                               int audioBitRate) {
        // Sources, speed and mix processors, the audio player and the writer read these values
        // when prepareEdit creates them, so call this before a start call.
        synchronized (stateLock) {
            config.audioSampleRate = sampleRate;
            config.audioChannels = channels;
            config.bitDepth = depth;
            config.audioBitrate = audioBitRate;
        }
    }

    /**
     * Receives everything the SegmentPlayer decodes; each forward checks mediaSink because release
     * sets it to null while player threads may still call in.
     */
    private SegmentPlayer.Callback playerCallback = new SegmentPlayer.Callback() {

        @Override
        public void onAudioData(ByteBuffer buffer, int size, long pts) {
            if (mediaSink != null) {
                mediaSink.feedAudio(buffer, size, pts);
                // Audio counts toward the maximum position as well; for example pts 1,000,000
                // after a seek to 3 s gives 4,000,000.
                long curPTS = pts + seekOffset;
                maxPts = (maxPts >= curPTS ? maxPts : curPTS);
            }
        }

        @Override
        public void onAudioFormat(MediaFormat format) {
            if (mediaSink != null) {
                mediaSink.onAudioFormat(format);
            }

        }

        @Override
        public boolean onAudioBufferInfo(MediaCodec.BufferInfo bufferInfo) {
            // Reports whether a pipeline was there to take the audio timestamp.
            if (mediaSink != null) {
                mediaSink.setAudioPts(bufferInfo.presentationTimeUs);
                return true;
            }
            return false;
        }

        @Override
        public void onVideoData(final ByteBuffer buf, final int size, long offset, final long pts,
                                final int type) {
            // The zero check avoids a division by zero before any duration is known.
            if (progressListener != null && totalDuration != 0) {
                progressListener.onProgress(1.0f * (seekOffset + pts) / totalDuration);
            }

            synchronized (callbackLock) {
                long curPTS = pts + seekOffset;
                if (timeListener != null) {
                    timeListener.onTimeUpdate(seekOffset, offset, curPTS);
                }
                maxPts = (maxPts >= curPTS ? maxPts : curPTS);
            }


            if (mediaSink != null) {
                // Only timing is passed here, as a BufferInfo with offset 0, the frame size, its
                // pts and no flags; the pixels arrive separately through the texture callbacks.
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, size, pts, 0);
                mediaSink.onBufferInfo(info);
            }
        }

        @RequiresApi(api = 16)
        @Override
        public void onVideoFormat(MediaFormat mediaFormat) {
            if (mediaSink != null) {
                MDLog.i("mediaCrop", "onVideoDataFormat , encodeWidth = " + config.encodeWidth + " encodeHeight = " + config.encodeHeight);
                // Marks the decoder output size with the encode size, which setCrop may have made
                // smaller than the source.
                mediaFormat.setInteger("out-width", config.encodeWidth);
                mediaFormat.setInteger("out-height", config.encodeHeight);

                int extRotation = 0;
                // Rotation defaults to 0 when the format has no ext-rotation key.
                if (mediaFormat.containsKey("ext-rotation")) {
                    extRotation = mediaFormat.getInteger("ext-rotation");
                }

                // With surfaceMode the renderer is given the video size and rotation instead of
                // handing the format to the pipeline.
                if (!surfaceMode) {
                    mediaSink.onVideoFormatRotated(mediaFormat, extRotation);
                } else {
                    glRenderer.setFrameSize(new Frame(config.videoWidth, config.videoHeight), false, extRotation);
                }

            }

        }

        @Override
        public void onTexture(int texture) {
            if (mediaSink != null) {
                mediaSink.setTextureId(texture);
            }

        }

        @Override
        public void onSurfaceTexture(SurfaceTexture surface) {
            if (mediaSink != null) {
                mediaSink.feedTexture(surface);
            }

        }

        // Order matters: progress reaches 1.0, the final position is reported, the running flag is
        // cleared for the completion listener, and only then, in export mode, is everything
        // released.
        @Override
        public void onCompletion() {
            if (progressListener != null) {
                progressListener.onProgress(1.0f);
                progressListener.onFinish();
            }

            if (timeListener != null) {
                // maxPts is zeroed only inside this branch, so without a time listener it carries
                // over until onStop or the next run.
                timeListener.onTimeUpdate(0, 0, maxPts);
                maxPts = 0;
            }

            if (completionListener != null) {
                seekWithPause = false;
                completionListener.onComplete();
            }
            // In export mode the end of the stream ends the job, so the writer and all resources
            // are freed here.
            if (!previewMode) {
                release();
            }
        }

        // Resets every stateful stage and the timing fields so a later run starts again from
        // timeline position zero.
        @Override
        public void onStop() {
            if (stopListener != null) {
                stopListener.onStop();
            }

            if (mediaSink != null) {
                mediaSink.resetState();
            }

            if (clock != null) {
                clock.reset();
            }

            if (speedProcessor != null) {
                speedProcessor.reset();
            }

            if (bgmMixer != null) {
                bgmMixer.reset();
            }

            maxPts = 0;
            ptsOffset = 0;
            seekOffset = 0;
        }

        @Override
        public int getPendingCount() {
            // Reports the pipeline render state, or 0 once the pipeline is gone.
            return mediaSink != null ? mediaSink.getRenderState() : 0;
        }
    };

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // Resources
    VideoPipeline mediaSink;
    /**
     * Created only in preview mode; it plays processed audio and reports its position as the
     * playback clock.
     */
    AudioPlayer audioPlayer;

    /**
     * At most one mixer exists; prepareEdit keeps only the one built for the last background
     * entry.
     */
    AudioMixerProcessor bgmMixer;
    /**
     * Volume stage used when no background mixer exists.
     */
    AudioVolumeProcessor audioGain;

    /**
     * Created once by startPlayer and kept across re-prepares, which restart it instead.
     */
    SegmentPlayer player;
    /**
     * Caches opened sources by path and holds the ordered segment list that the player walks.
     */
    MediaSourceManager sourceManager;

    /**
     * Applies the project's time scales to video and supplies the current pts to the writer;
     * seekTo and the reset paths move it with the rest of the stages.
     */
    SpeedControl clock;
    /**
     * Present only when the project defines time scales; it is added first in each audio processor
     * chain.
     */
    AudioScaleProcessor speedProcessor;
    VideoRenderer glRenderer;

    MediaWriter muxer;
    MRConfig recordConfig;
    EditProject editModel;

    /**
     * The pipeline calls this after rendering a first frame; it pauses so the frame stays on
     * screen, as happens after a seek, unless the ready checker says ready or playback is marked
     * running.
     */
    @Override
    public void onFirstFrame() {
        if (readyChecker != null && readyChecker.isReady()) {
            return;
        }
        if (seekWithPause) {
            return;
        }
        MDLog.i("mediaSeek", "onRenderFirstFrame mSeekWithPause = " + seekWithPause);
        pause();
        if (firstFrameListener != null) firstFrameListener.onFirstFrame();
        MDLog.i("mediaSeek", "onRenderFirstFrame thread end");
    }

    /**
     * Without a record config all sizes start at zero and are filled from the first opened clip.
     */
    public MediaProcessor() {
        this(null);
    }

    /**
     * The source manager exists from construction, so preloadSource works before any start call.
     */
    public MediaProcessor(MRConfig config) {
        DebugLog.log("release", "start new");
        sourceManager = new MediaSourceManager();
        recordConfig = config;
        initConfig();
    }

    /**
     * points holds two corners in the source's relative coordinates; the crop size is the span
     * times the video size, rounded down to a multiple of 16, e.g. 720 * |0.1 - 0.6| = 360 becomes
     * 352. It takes effect only when a renderer exists, that is after prepare, and needs at least
     * four values.
     */
    public void setCrop(float[] points) {
        if (points != null && glRenderer != null) {
            glRenderer.setCropRegion(new RectF(points[0], points[1], points[2],
                    points[3]));
            // Update the encode and preview size with current crop region
            config.encodeWidth = ((int) (config.videoWidth * Math.abs(points[0] - points[2]))) >> 4 << 4;
            config.encodeHeight = ((int) (config.videoHeight * Math.abs(points[1] - points[3]))) >> 4 << 4;
            config.previewWidth = ((int) (config.videoWidth * Math.abs(points[0] - points[2]))) >> 4 << 4;
            config.previewHeight = ((int) (config.videoHeight * Math.abs(points[1] - points[3]))) >> 4 << 4;
        }
    }

    /**
     * Replaces the whole config, so earlier audio or output settings are lost. Sizes are rounded
     * down to multiples of 16, e.g. 1080 becomes 1072; without a record config the sizes stay zero
     * and the defaults are 65,536 bps and 30 fps.
     */
    public void initConfig() {
        config = new EncodeConfig();
        if (recordConfig != null) {
            config.offsetX = 0;
            config.offsetY = 0;
            config.videoWidth = (recordConfig.getVideoSize().getWidth()) >> 4 << 4;
            config.videoHeight = (recordConfig.getVideoSize().getHeight()) >> 4 << 4;
            config.encodeWidth = (recordConfig.getEncodeSize().getWidth()) >> 4 << 4;
            config.encodeHeight = (recordConfig.getEncodeSize().getHeight()) >> 4 << 4;
            config.previewWidth = (recordConfig.getPreviewSize().getWidth()) >> 4 << 4;
            config.previewHeight = (recordConfig.getPreviewSize().getHeight()) >> 4 << 4;
            config.videoBitrate = recordConfig.getVideoBitrate();
            config.frameRate = recordConfig.getFrameRate();
        } else {
            config.offsetX = 0;
            config.offsetY = 0;
            config.videoWidth = 0;
            config.videoHeight = 0;
            config.encodeWidth = 0;
            config.encodeHeight = 0;
            config.previewWidth = 0;
            config.previewHeight = 0;
            config.videoBitrate = 64 * 1024;
            config.frameRate = 30;
        }
    }

    /**
     * 进度回调
     *
     * @see MediaCallbacks.ProcessListener
     */
    public void setProgressListener(MediaCallbacks.ProcessListener listener) {
        // The setters below take stateLock, but the callbacks read the listeners without it.
        synchronized (stateLock) {
            progressListener = listener;
        }
    }

    /**
     * 进度和时间戳回调
     *
     * @see TimeListener
     */
    public void setTimeListener(TimeListener listener) {
        synchronized (stateLock) {
            timeListener = listener;
        }
    }

    /**
     * 回调
     *
     * @see PtsListener 回调编辑后对应的时间戳
     */
    public void setPtsListener(PtsListener listener) {
        synchronized (stateLock) {
            ptsListener = listener;
        }
    }

    /**
     * 错误回调
     *
     * @see MediaCallbacks.OnErrorListener
     */
    public void setErrorListener(MediaCallbacks.OnErrorListener listener) {
        synchronized (stateLock) {
            this.errorListener = listener;
        }
    }

    /**
     * 停止回调
     *
     * @see StopListener
     */
    public void setStopListener(StopListener listener) {
        synchronized (stateLock) {
            stopListener = listener;
        }
    }

    /**
     * 合成完成回调
     *
     * @see CompletionListener
     */
    public void setCompletionListener(CompletionListener listener) {
        synchronized (stateLock) {
            completionListener = listener;
        }
    }

    /**
     * 渲染第一帧回调
     *
     * @see FirstFrameListener
     */
    public void setFirstFrameListener(FirstFrameListener listener) {
        synchronized (stateLock) {
            firstFrameListener = listener;
        }
    }

    /**
     * 检查是否渲染后的数据已经准备好
     *
     * @see ReadyChecker
     */
    public void setReadyChecker(ReadyChecker checker) {
        synchronized (stateLock) {
            readyChecker = checker;
        }
    }

    /**
     * Width and height are rounded down to multiples of 16 before use, so 1000 x 562 becomes 992 x
     * 560; only the encode size changes, not the video or preview size.
     */
    public void setOutputParamsWithRotation(int width, int height, int frameRate, int videoBitRate, int rotate) {
        synchronized (stateLock) {
            width = (width) >> 4 << 4;
            height = height >> 4 << 4;
            config.encodeWidth = width;
            config.encodeHeight = height;
            config.videoBitrate = videoBitRate;
            config.frameRate = frameRate;
            config.videoRotation = rotate;
        }
    }

    /**
     * Set the output parameters which used as encoder parameters.
     */
    public void setOutputParams(int width, int height, int frameRate,
                                int videoBitRate) {
        // Same as the call with rotation, with rotation 0.
        setOutputParamsWithRotation(width, height, frameRate, videoBitRate, 0);
    }

    /**
     * Opens a file source and uses it to fill any video, preview or encode size that is still
     * zero, swapping width and height for 90 or 270 degree rotation. It returns null on a null
     * path, on an open failure, or when a filled size rounds to 0, such as a source under 16 px
     * wide. Sizes already set are never changed by later clips.
     */
    private MediaSource openSource(final String path) {
        if (path == null) {
            return null;
        }

        final FileMediaSource source = new FileMediaSource();
        source.setGlContext(glContext);
        source.setAudioInfo(config.audioSampleRate, config.bitDepth, config.audioChannels);
        source.setOnErrorListener(errorRelay);
        if (!source.open(path, 17)) {
            return null;
        }

        int videoRotation = source.getRotation();
        //种源视频输入分辨率
        if (config.videoWidth == 0 || config.videoHeight == 0) {
            if (videoRotation == 90 || videoRotation == 270) {
                config.videoHeight = source.getWidth() >> 4 << 4;
                config.videoWidth = source.getHeight() >> 4 << 4;
            } else {
                config.videoWidth = source.getWidth() >> 4 << 4;
                config.videoHeight = source.getHeight() >> 4 << 4;
            }
            if (config.videoWidth == 0 || config.videoHeight == 0)
                return null;
        }

        // preview width & height
        if (config.previewWidth == 0 || config.previewHeight == 0) {
            if (videoRotation == 90 || videoRotation == 270) {
                config.previewHeight = source.getWidth() >> 4 << 4;
                config.previewWidth = source.getHeight() >> 4 << 4;
            } else {
                config.previewWidth = source.getWidth() >> 4 << 4;
                config.previewHeight = source.getHeight() >> 4 << 4;
            }
            if (config.previewWidth == 0 || config.previewHeight == 0)
                return null;
        }

        if (config.encodeHeight == 0 || config.encodeWidth == 0) {
            if (videoRotation == 90 || videoRotation == 270) {
                config.encodeHeight = source.getWidth() >> 4 << 4;
                config.encodeWidth = source.getHeight() >> 4 << 4;
            } else {
                config.encodeWidth = source.getWidth() >> 4 << 4;
                config.encodeHeight = source.getHeight() >> 4 << 4;
            }
            if (config.encodeHeight == 0 || config.encodeWidth == 0)
                return null;
        }

        // Looping is switched off on each source; repetition is left to the player's own looping
        // setting.
        source.setLooping(false);
        return source;
    }

    /**
     * 指定编辑的Json文件
     * <p>
     * 判断是否为预览 如果不是需要传入一个OutPutPath
     */
    public boolean startWithJson(Activity context, String json,
                                 String outputPath, boolean preview) {
        // Returns false on a null context or json, or when exporting without an output path;
        // otherwise it parses the json and returns whether prepare succeeded. Unlike
        // startWithModel it leaves seekOffset as it was.
        synchronized (stateLock) {
            if (context == null || json == null) {
                return false;
            }
            if (!preview && outputPath == null) {
                return false;
            }
            previewMode = preview;
            final EditProject model = EditProject.fromJson(json);
            return startInternal(context, model, outputPath);
        }
    }

    /**
     * 拼接明细
     *
     * @see EditProject 编辑的Json文件，指定要编辑的视频素材的列表，和对应的BGM和拼接效果
     */
    public void startWithModel(Context context, EditProject model,
                               String outputPath, boolean preview) {
        // Same checks as startWithJson, but the prepare result is not returned, so callers cannot
        // tell whether preparation succeeded except through later calls such as startPlayer.
        synchronized (stateLock) {
            if (context == null || model == null) {
                return;
            }
            if (!preview && outputPath == null) {
                return;
            }

            previewMode = preview;
            seekOffset = 0;

            startInternal(context, model, outputPath);
        }
    }

    /**
     * 手动设置视频渲染区大小
     */
    public void setVideoSize(int width, int height) {
        // Overrides the render size, rounded down to multiples of 16, and updates the renderer
        // immediately if it exists.
        config.videoWidth = width >> 4 << 4;
        config.videoHeight = height >> 4 << 4;
        if (glRenderer != null) glRenderer.setFrameSize(new Frame(config.videoWidth, config.videoHeight), false, 0);
    }

    /**
     * Runs prepareEdit under stateLock; the context is not passed further.
     */
    private boolean startInternal(Context context, EditProject model,
                                  final String outputPath) {
        synchronized (stateLock) {
            return prepareEdit(model, outputPath);
        }
    }

    /**
     * Read at the next prepare and on each later video format callback.
     */
    public void setSurfaceMode(boolean enable) {
        surfaceMode = enable;
    }

    /**
     * Drops any cached source for this path, so the next prepare opens the file again.
     */
    public void preloadSource(String videoPath) {
        if (sourceManager != null) {
            sourceManager.removeSource(videoPath);
        }
    }

    /**
     * 根据编辑实体准备播放或合成
     *
     * @param model 编辑实体
     */
    private boolean prepareEdit(EditProject model, String outPath) {
        // Rebuilds the whole processing graph for a project and returns false on any missing
        // piece. Timeline length is summed from the cuts, or taken from the file in whole-file
        // mode. Audio stages and the renderer come next, then the output side, and finally the
        // pipeline is reset and any existing player restarted. Several early returns leave stages
        // built by earlier steps in place.
        editModel = model;
        boolean mPlayingMediaByNormal = false;
        totalDuration = 0;
        VideoEffects effect = editModel.getEffects();
        AudioEffect audio = editModel.getAudio();
        // A project without effects cannot be prepared.
        if (effect == null) {
            return false;
        }
        // check if is normal media
        List<MediaClip> videoCuts = effect.getVideoCuts();
        // With no cuts the project's own media path is played as a single whole-file segment.
        if (videoCuts == null || videoCuts.size() == 0) {
            mPlayingMediaByNormal = true;
        }
        // The GL context is created once and shared with every source and the pipeline until
        // released.
        if (glContext == null) {
            glContext = new GlContext();
            glContext.create();
        }

        if (sourceManager == null) {
            sourceManager = new MediaSourceManager();
        }

        // Cut lookups below reuse a source when the same path appears in more than one cut.
        sourceManager.clearAll();

        // Existing players are paused so nothing plays while segments and processors are swapped.
        if (player != null) {
            player.pause();
        }

        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }

        if (!mPlayingMediaByNormal) {
            int trackIndex = 0;
            for (MediaClip cut : videoCuts) {
                if (TextUtils.isEmpty(cut.getMediaPath())) {
                    return false;
                }

                MediaSource source = sourceManager.getSources().get(cut.getMediaPath());
                if (source == null) {
                    source = openSource(cut.getMediaPath());
                    if (source == null) {
                        return false;
                    }
                    source.setGlContext(glContext);
                    sourceManager.addSource(cut.getMediaPath(), source);
                }
                source.setIndex(trackIndex);
                // Cut bounds are in milliseconds and are converted to microseconds here.
                sourceManager.addSegment(cut.getMediaPath(), cut.getStart() * 1000L, cut.getEnd() * 1000L);
                DebugLog.log("zk", "mSourceConfigstart" + cut.getStart() * 1000L + "end" + cut.getEnd() * 1000L);
                long sourceDuration = source.getDuration();
                // A cut running past the file end counts only to the end: a 2,000–12,000 ms cut of
                // an 8,000,000 µs file adds 6,000,000, while a cut inside the file adds (end -
                // start) * 1000.
                if (cut.getEnd() * 1000L > sourceDuration) {
                    totalDuration += sourceDuration - cut.getStart() * 1000L;
                } else {
                    totalDuration += (cut.getEnd() - cut.getStart()) * 1000L;
                }
                trackIndex++;
            }
            DebugLog.log("zk", "mSourceConfigmTotalDuration" + totalDuration);
            // Zero total length is treated as failure, which also keeps the progress division well
            // defined.
            if (totalDuration == 0) {
                return false;
            }
            List<TimeScale> timeScales = effect.getTimeScales();
            if (clock == null) {
                clock = new SpeedControl();
            }
            // The clock is kept between prepares and receives the new ranges, which may be null.
            clock.setTimeRanges(timeScales);

            // A fresh speed processor is built per prepare when there are time scales; otherwise
            // any earlier one is released.
            if (timeScales != null) {
                speedProcessor = new AudioScaleProcessor();
                speedProcessor.setAudioInfo(config.audioSampleRate, config.bitDepth, config.audioChannels);
                speedProcessor.setSpeedSections(timeScales);
                speedProcessor.prepare();
            } else if (speedProcessor != null) {
                speedProcessor.release();
                speedProcessor = null;
            }
        } else {
            String path = editModel.getMediaPath();
            if (TextUtils.isEmpty(editModel.getMediaPath())) {
                return false;
            }

            MediaSource source = sourceManager.getSources().get(path);
            if (source == null) {
                source = openSource(path);
                if (source == null) {
                    return false;
                }
                source.setGlContext(glContext);
                sourceManager.addSource(path, source);
            }
            // Segment 0 to -1 stands for the whole file in whole-file mode.
            sourceManager.addSegment(editModel.getMediaPath(), 0L, -1L);
            totalDuration = source.getDuration();
        }

        // prepare audio processors
        if (audio != null) {
            // With background entries a mixer is built; otherwise the clip audio only gets a
            // volume stage.
            List<BackgroundAudio> bgAudios = audio.getBackgrounds();
            AudioEffect.AudioSource source = audio.getSource();
            if (bgAudios != null) {
                // Clip volume defaults to 1.0 when the project gives no source audio setting.
                float srcVolume = (source == null) ? 1.0f : source.getRatio();
                // Each entry releases the mixer built for the one before, so only the last entry
                // with a path survives, and an empty path after a valid one leaves no mixer. A
                // mixer that cannot open its file fails the whole prepare.
                for (BackgroundAudio bgm : bgAudios) {
                    if (bgmMixer != null) {
                        bgmMixer.release();
                        bgmMixer = null;
                    }
                    if (TextUtils.isEmpty(bgm.getPath()))
                        continue;
                    bgmMixer = new AudioMixerProcessor();
                    bgmMixer.setAudioInfo(config.audioSampleRate, config.bitDepth, config.audioChannels);
                    if (!bgmMixer.startMixFrom(bgm.getPath(),
                            bgm.getStart(), bgm.getEnd())) {
                        LogUtil.error(logTag, "Init Audio Mixer error !! Audio File ["
                                + bgm.getPath() + "] maybe not exist !!");
                        return false;
                    }
                    bgmMixer.setVolumes(srcVolume, bgm.getRatio());
                }
            } else {
                if (bgmMixer != null) {
                    bgmMixer.release();
                    bgmMixer = null;
                }
                // Without a source setting, an existing volume stage keeps its previous volume.
                if (source != null) {
                    if (audioGain == null) {
                        audioGain = new AudioVolumeProcessor();
                    }
                    audioGain.setVolume(source.getRatio());
                }
            }
        } else {
            // With no audio section the mixer is dropped and the clip plays at full volume.
            if (bgmMixer != null) {
                bgmMixer.release();
                bgmMixer = null;
            }
            if (audioGain == null) {
                audioGain = new AudioVolumeProcessor();
            }
            audioGain.setVolume(1.0f);
        }

        // fall back to the video size when preview or encode size is unset
        int resizeWidth = (config.videoWidth >> 4) << 4;
        // Preview and encode sizes still unset fall back to the video size, already a multiple of
        // 16.
        int resizeHeight = (config.videoHeight >> 4) << 4;
        if (config.previewWidth == 0 || config.previewHeight == 0) {
            config.previewWidth = resizeWidth;
            config.previewHeight = resizeHeight;
        }
        if (config.encodeWidth == 0 || config.encodeHeight == 0) {
            config.encodeWidth = resizeWidth;
            config.encodeHeight = resizeHeight;
        }

        // The renderer is created once with the config and switched between encode and preview
        // mode on each prepare.
        if (glRenderer == null) {
            glRenderer = new VideoRenderer(config);
        }
        glRenderer.setEncodeMode(!previewMode);
        glRenderer.setSurfaceMode(surfaceMode);
        // The frame size is pushed only once the video size is known.
        if (config.videoHeight > 0 && config.videoWidth > 0) {
            glRenderer.setFrameSize(new Frame(config.videoWidth, config.videoHeight), false, 0);
        }

        // Sink to UI ? or encode output
        ensureMediaSink();
        // Export path: the writer is configured from config, prepared and started, and its input
        // surface becomes the pipeline's output.
        if (!previewMode) {
            if (muxer == null) {
                muxer = new MediaWriter();
                muxer.setOnErrorListener(errorRelay);
            }
            muxer.setOutputPath(outPath);


            muxer.setVideoParams(config.encodeWidth, config.encodeHeight, config.frameRate, config.videoBitrate,
                    config.iFrameInterval, config.videoRotation, MediaWriter.DEFAULT_ENCODER);

            muxer.setAudioParams(config.audioSampleRate, config.bitDepth, config.audioChannels, config.audioBitrate, 8192);
            muxer.prepare();
            // The writer takes its pts from the clock, and getCurrentPts returns -1 when no clock
            // exists.
            if (clock != null) {
                muxer.setPtsProvider(new MediaWriter.PtsProvider() {
                    @Override
                    public long getPts() {
                        return getCurrentPts();
                    }
                });
            }

            // If the writer cannot start, everything is released and prepare fails.
            if (!muxer.start()) {
                release();
                return false;
            }

            // Audio runs through speed first, then either the mixer or the volume stage; the speed
            // processor may be null here.
            mediaSink.addProcessor(speedProcessor);
            if (bgmMixer != null) {
                mediaSink.addProcessor(bgmMixer);
            } else if (audioGain != null) {
                mediaSink.addProcessor(audioGain);
            }
            mediaSink.setPreviewSurface(muxer.getVideoInput());
        } else {
            // Preview path: the audio player is opened on first use; on a re-prepare its queue is
            // flushed and playback resumed after the processors are rebuilt.
            boolean isPaused = false;

            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
                audioPlayer.setPositionListener(new AudioPlayer.PositionListener() {
                    @Override
                    public void onPositionChanged(long pts) {
                        // The audio position drives the pipeline's audio clock and, offset by
                        // seekOffset, the pts listener.
                        if (mediaSink != null) {
                            mediaSink.setAudioPts(pts);
                        }

                        if (ptsListener != null) {
                            DebugLog.log("AudioPlaytime", "pts" + pts + seekOffset);
                            ptsListener.onPts(pts + seekOffset);
                        }
                    }
                });
                // Failing to open the audio track releases everything and fails the prepare.
                if (!audioPlayer.openTrack(config.audioSampleRate, config.bitDepth,
                        config.audioChannels)) {
                    release();
                    return false;
                }
            } else {
                audioPlayer.flushQueue();
                isPaused = true;
            }

            // Processors are cleared first so repeated prepares do not stack duplicate stages.
            audioPlayer.clearProcessors();
            audioPlayer.addProcessor(speedProcessor);
            if (bgmMixer != null) {
                audioPlayer.addProcessor(bgmMixer);
            } else if (audioGain != null) {
                audioPlayer.addProcessor(audioGain);
            }

            if (isPaused) {
                audioPlayer.resumePlayback();
            }
        }

        // The pipeline takes the possibly new clock and drops state from the previous run.
        if (mediaSink != null) {
            mediaSink.setEffectProcessor(clock);
            mediaSink.resetState();
        }

        // An existing player is restarted so it plays the newly registered segments.
        if (player != null) {
            player.restart();
        }
        // The running flag is set so the first rendered frame does not pause playback.
        seekWithPause = true;
        prepared = true;
        return true;
    }

    /**
     * Creates the pipeline once; each call rebinds the GL context, renderer and clock and clears
     * the stop flag, so a pipeline reused after a re-prepare runs with the current stages.
     */
    private void ensureMediaSink() {
        if (mediaSink == null) {
            // Setup video processing source
            mediaSink = new VideoPipeline();
            mediaSink.setErrorListener(errorRelay);
            mediaSink.setOutputListener(new MediaPipeline.OutputListener() {
                @Override
                public void onOutput(ByteBuffer buffer, int size, int flags, long pts) {
                    // Each processed audio buffer is copied into its own packet so the same copy
                    // can go to both the audio player and the writer; positions are reset to 0 on
                    // both buffers before and after the copy.
                    FrameBuffer packet = new FrameBuffer(size);
                    buffer.position(0);
                    packet.getBuffer().position(0);
                    buffer.get(packet.getBuffer().array());
                    packet.setInfo(size, 0, 0, pts, 0);
                    packet.getBuffer().position(0);
                    buffer.position(0);
                    if (audioPlayer != null) {
                        audioPlayer.enqueuePacket(packet);
                    }

                    if (muxer != null) {
                        muxer.writeAudioPacket(packet);
                    }
                }
            });
        }

        mediaSink.setShareContext(glContext);
        mediaSink.setRenderer(glRenderer);
        mediaSink.setEffectProcessor(clock);
        // Cleared before being handed over, so a pipeline created after a release is not stopped
        // at once.
        releasing.set(false);
        mediaSink.setStopFlag(releasing);
    }

    /**
     * Stops the pipeline, audio, player and mixer, clears the running flag, and notifies the
     * completion listener on a new thread.
     */
    public void pause() {
        if (mediaSink != null) {
            mediaSink.requestStop();
        }
        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
        if (player != null) {
            player.pause();
        }
        if (bgmMixer != null) {
            bgmMixer.pause();
        }
        seekWithPause = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        }).start();
    }

    /**
     * Resumes the stages in the reverse order of pause, with the pipeline first, and sets the
     * running flag.
     */
    public void resume() {
        if (mediaSink != null) {
            mediaSink.notifyResume();
        }
        if (bgmMixer != null) {
            bgmMixer.resume();
        }
        if (audioPlayer != null) {
            audioPlayer.resumePlayback();
        }
        if (player != null) {
            player.resume();
        }
        seekWithPause = true;
    }

    /**
     * Returns false before a successful prepare and true if already started. It starts the
     * pipeline worker and engine and registers the first-frame and pts hooks. The pts listener is
     * used only in export, where the engine is also resumed because a writer exists. The player is
     * created and started only on first use; if its start fails, false is returned and started
     * stays false.
     */
    public boolean startPlayer() {
        synchronized (stateLock) {

            if (!prepared) {
                return false;
            }
            if (started) {
                return true;
            }

            // Setup video processing source
            if (mediaSink != null) {
                mediaSink.setFirstFrameListener(this);
                mediaSink.startWorker();
                mediaSink.startEngine();

                // Get pts from media, and forward to output.
                mediaSink.setPtsListener(new MediaPipeline.PtsListener() {
                    @Override
                    public void onPts(long pts) {
                        if (!previewMode && ptsListener != null) {
                            ptsListener.onPts(pts);
                        }
                    }
                });
                if (muxer != null) {
                    mediaSink.resumeEngine();
                }
            }




            if (player == null) {
                player = new SegmentPlayer();
                player.setLooping(looping);
                player.setSourceManager(sourceManager);
                player.setCallback(playerCallback);
                player.setSeekListener(new SegmentPlayer.SeekListener() {
                    @Override
                    public void onSeekComplete() {
                        DebugLog.log("zkseek", "onSeekCompleteinner onSeekComplete");
                    }
                });
                if (!previewMode) {
                    // Export mode sets player mode 1.
                    player.setMode(1);
                }

                if (!player.start()) {
                    return false;
                }
            }

            started = true;
            seekWithPause = true;
            return true;
        }
    }

    /**
     * Looping reaches the player only if startPlayer creates it during this call.
     */
    public boolean startLooping(boolean looping) {
        this.looping = looping;
        return startPlayer();
    }

    /**
     * Releases only after a successful start; otherwise nothing is freed.
     */
    public void stopPlayer() {
        synchronized (stateLock) {
            if (started) {
                started = false;
                release();
            }
        }
    }

    /**
     * Returns -1 when there is no clock.
     */
    private long getCurrentPts() {
        if (clock != null) {
            return clock.getCurrentPts();
        } else {
            return -1;
        }
    }

    /**
     * The holder's surface is handed over only if a pipeline already exists.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        surfaceHolderRef = new WeakReference<SurfaceHolder>(surfaceHolder);
        if (mediaSink != null) {
            mediaSink.setOutputSurface(surfaceHolderRef.get().getSurface());
        }

    }

    /**
     * Ignored until a pipeline exists.
     */
    public void setSurface(Surface surfaceView) {
        if (mediaSink != null) {
            mediaSink.setOutputSurface(surfaceView);
        }
    }

    /**
     * Frees the shared GL context; sources and the pipeline created with it must not be used
     * afterwards.
     */
    public void releaseGlContext() {
        if (glContext != null) {
            glContext.release();
            glContext = null;
        }
    }

    /**
     * Sets the stop flag first so pipeline work sees it, frees the player before its sources and
     * the pipeline, and frees the GL context last, after the renderer and pipeline that used it.
     * Config and listeners are kept, so a new start call can prepare again.
     */
    public void release() {
        DebugLog.log("release", "start");
        synchronized (stateLock) {
            releasing.set(true);
            // In preview the player stops looping and pauses before it is released.
            if (player != null && previewMode) {
                player.setLooping(false);
                player.pause();
            }
            if (player != null) {
                player.release();
                player = null;
            }

            if (sourceManager != null) {
                sourceManager.clearAll();
                sourceManager = null;
            }

            if (mediaSink != null) {
                mediaSink.release();
                mediaSink = null;
            }

            if (bgmMixer != null) {
                bgmMixer.release();
                bgmMixer = null;
            }

            if (clock != null) {
                clock.release();
                clock = null;
            }

            if (speedProcessor != null) {
                speedProcessor.release();
                speedProcessor = null;
            }

            if (glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }

            if (muxer != null) {
                muxer.release();
                muxer = null;
            }

            if (audioPlayer != null) {
                audioPlayer.releaseTrack();
                audioPlayer = null;
            }

            if (glContext != null) {
                glContext.release();
                glContext = null;
            }
            surfaceHolderRef = null;
            contextRef = null;
            editModel = null;
            started = false;
            prepared = false;
        }

        DebugLog.log("release", "stop");
    }

    /**
     * Add video filter runtime
     */
    public void addFilter(project.android.imageprocessing.filter.BasicFilter filter) {
        // Stored, and applied at once if a pipeline exists.
        this.filter = filter;
        if (mediaSink != null) {
            DebugLog.log("addFilters", "mFilterGroup" + this.filter.toString());

            mediaSink.setFilter(this.filter);
        }
    }

    /**
     * Add video filter runtime
     */
    public void addRenderFilter(project.android.imageprocessing.filter.BasicFilter filter) {
        // Ignored until the renderer exists.
        if (glRenderer != null) {
            glRenderer.addFilter(filter);
        }
    }

    /**
     * In export mode this always returns false.
     */
    public boolean isPlaying() {
        if (previewMode) {
            return seekWithPause;
        }
        return false;
    }

    /**
     * Has an effect only while a background mixer exists.
     */
    public void setBgmRatio(float bgmRatio) {
        if (bgmMixer != null) {
            bgmMixer.setSoundVolume(bgmRatio);
        }
    }

    /**
     * Sets the clip volume on whichever stage exists, mixer or volume stage.
     */
    public void setAudioRatio(float audioRatio) {
        if (bgmMixer != null) {
            bgmMixer.setFrameVolume(audioRatio);
        }
        if (audioGain != null) {
            audioGain.setVolume(audioRatio);
        }
    }

    /**
     * Takes milliseconds. Every stage is paused and moved, and the player seeks in microseconds. A
     * target past the end is clamped to 300 µs before it: with a total of 10,000,000 µs, 12,000 ms
     * becomes 9,999,700. Nothing moves without a player, but the running flag is always cleared,
     * so the next first frame pauses.
     */
    public void seekTo(long ptsMs) {
        MDLog.i("mediaSeek", "momoProcess seek");
        if (player != null) {
            player.pause();
            if (audioPlayer != null) {
                audioPlayer.flushQueue();
                audioPlayer.pausePlayback();
            }

            if (bgmMixer != null) {
                bgmMixer.seekTo(ptsMs);
            }
            if (clock != null) {
                clock.seekTo(ptsMs);
            }
            if (speedProcessor != null) {
                speedProcessor.seekTo(ptsMs);
            }
            if (mediaSink != null) {
                mediaSink.resetState();
            }
            DebugLog.log("ts", "ptsMs" + ptsMs + "mTotalDuration" + totalDuration);
            long seekTo = ptsMs * 1000;
            if (seekTo > totalDuration) {
                seekOffset = totalDuration - 300;
                seekTo = seekOffset;
            } else {
                seekOffset = seekTo;
            }
            player.seekTo(seekTo);
        }
        seekWithPause = false;
    }

    public void seekToWithPause(long ptsMs, boolean isPlaying) {
        // Delegates to seekTo, which already leaves playback paused.
        seekTo(ptsMs);
    }

    /**
     * Splits one ratio between clip and background, e.g. 0.3 gives clip 0.7 and background 0.3.
     */
    public void setMixRatio(float mixRatio) {
        if (bgmMixer != null) {
            bgmMixer.setVolumes(1.0f - mixRatio, mixRatio);
        }
    }

    public void flushSink() {
        // Tears down the pipeline engine while keeping the pipeline object.
        if (mediaSink != null) {
            mediaSink.destroyEngine();
        }
    }

    /**
     * Resets every stage and seekOffset, like onStop, but without touching maxPts or calling the
     * stop listener.
     */
    public void resetPlayback() {
        if (mediaSink != null) {
            mediaSink.resetState();
        }
        if (bgmMixer != null) {
            bgmMixer.reset();
        }
        if (clock != null) {
            clock.reset();
        }
        if (speedProcessor != null) {
            speedProcessor.reset();
        }
        if (audioPlayer != null) {
            audioPlayer.flushQueue();
        }
        seekOffset = 0;
    }
}
