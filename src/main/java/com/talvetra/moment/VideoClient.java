/*
 * Drives a camera capture, render and record pipeline. Preview frames arrive in onFrame and are
 * handed to a handler thread, which can run native face processing through MMCVJNI and copies the
 * NV21 bytes into shared Y and UV buffers. A dedicated render thread uploads each stored frame to
 * the Renderer and draws it to a preview EGL surface and, while recording, to the encoder's input
 * surface. The two threads hand off through frameReady under frameLock, so at most one frame waits
 * and frames arriving meanwhile are dropped. The render thread reads previewStarted, encoding and
 * the pending filter under lock and turns them into EGL surfaces and filter changes on its own
 * thread; it exists only after prepare, and startPreview supplies the target it draws to.
 */
package com.talvetra.moment;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.core.glcore.camera.CameraController;
import com.core.glcore.camera.CameraControllerImpl;
import com.core.glcore.config.CameraConfig;
import com.core.glcore.config.CoreParameters;
import com.core.glcore.util.DisplayUtils;
import com.talvetra.moment.egl.EglSurface;
import com.talvetra.moment.mediautils.AudioRecorder;
import com.talvetra.moment.mediautils.MediaEncoder;
import com.talvetra.moment.model.Frame;
import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.model.RecordCallbacks;
import com.talvetra.moment.model.VideoSegment;
import com.talvetra.moment.util.DebugLog;
import com.talvetra.moment.util.SizeUtils;
import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVFrame;
import com.welnotec.MMCVInfo;
import com.welnotec.MMCVJNI;

import java.nio.ByteBuffer;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Receives raw preview frames as the camera's FrameCallback, registered in prepare and cleared in
 * release.
 */
public class VideoClient implements CameraController.FrameCallback {
    private final String tag = "VideoClient";

    private final Object lock = new Object();   //与录制相关的锁
    private final Object renderLock = new Object(); //与渲染线程相关的锁
    private final Object encodeLock = new Object(); //与编码线程相关的锁
    private final int queueLimit = 2;
    private final Object frameLock = new Object();  //与视频源数据帧相关的锁

    //与编码相关的参数
    private int audioBufferSize = 1024;
    private boolean previewStarted = false;     //是否已经开始预览
    private boolean encoding = false;   //是否已经开始编码
    /**
     * Set by applyFilter on any caller thread and cleared by updateFilter on the render thread,
     * both under lock, so filter installation is deferred to the render thread.
     */
    private boolean filterChanged = false;

    private CoreParameters config = null;
    private CameraController camera = null;
    private Renderer renderer = null;

    private Surface encoderSurface = null;
    private MediaEncoder encoder = null;
    private AudioRecorder audioRecorder = null;
    private VisualSizeChangeListener visualSizeListener;  //大小发生变化时的回调
    private String outputPath = null;

    private RecordCallbacks.EncodeStateListener encodeStateListener = null;
    private RecordCallbacks.RecordListener recordListener = null;
    private BasicFilter currentFilter = null;

    private FaceDetectInterface faceDetector = null;

    /**
     * Direct buffers holding the latest NV21 frame split as Y (width*height bytes) and interleaved
     * chroma (half that); written by storeFrame under frameLock and read by the render thread.
     */
    private ByteBuffer yPlane;
    private ByteBuffer uvPlane;

    /**
     * Heap copies of yPlane and uvPlane owned by the render thread, so the renderer reads its own
     * buffers while the processing thread may refill the shared ones.
     */
    private ByteBuffer renderYBuffer = null;
    private ByteBuffer renderUvBuffer = null;
    /**
     * Hand-off flag: true from storeFrame until the render thread has copied the frame out; while
     * it is true, new camera frames are skipped.
     */
    private Boolean frameReady = false; //yuv数据是否被填充好
    /**
     * After resume, sizeChanging makes renderFrame skip drawing; with skipFrames 2 the next two
     * uploaded frames are not drawn and the third is.
     */
    private Boolean sizeChanging = false;
    private int skipFrames = 2;

    private RenderThread renderThread = null;
    private EglSurface previewRenderer = null;      //打开预览时上屏的渲染器
    private EglSurface sourceRenderer = null;       //源渲染器，其它渲染器共享它的渲染环境
    private EglSurface encodeRenderer = null;       //编码渲染器
    /**
     * Handle given to startPreview; the render thread attaches the preview EGL surface to it once
     * previewStarted is true.
     */
    private Object previewTarget;

    /**
     * Runs the per-frame work posted from onFrame, keeping face processing and the copy off the
     * thread that calls onFrame.
     */
    private HandlerThread processThread = null;
    private Handler processHandler = null;

    private boolean faceDetectEnabled = false;
    private float warpLevel1 = 0;    //变形参数 warp_level1
    private float warpLevel2 = 0;    //变形参数 warp_level2
    private int beautyLevel = 0;    //美颜开关

    /**
     * Obtained from the renderer in startPreview and reattached by resume to the reopened camera.
     */
    private SurfaceTexture cameraTexture;
    /**
     * Set when encoding starts; stopRecording subtracts it from the current uptime for the segment
     * length.
     */
    private long recordStartTime;
    /**
     * lastFrameTime, frameCount and slowFrameCount are updated only in onFrame; a gap over 50 ms
     * between callbacks counts as slow.
     */
    private long lastFrameTime = 0;
    private long frameCount = 0;
    private long slowFrameCount = 0;
    /**
     * Set by the render thread once renderer.prepare returns, whether it succeeded or not; prepare
     * waits on renderLock for it.
     */
    private boolean renderReady = false;
    private boolean drawPoints = false;

    /**
     * Only builds the camera controller and renderer from the shared parameters; the camera is
     * opened and threads are started later, in prepare.
     */
    public VideoClient(CoreParameters config) {

        this.config = config;
        this.camera = new CameraControllerImpl(config);
        this.renderer = new Renderer(config);
        this.previewStarted = false;
        this.encoding = false;
    }

    /**
     * Detaches the callback and closes the camera first so no new frames are posted, then finishes
     * any recording and stops preview; those calls take lock again, which Java monitors allow
     * because they are reentrant.
     */
    public void release() {
        synchronized (lock) {
            if (camera != null) {
                camera.setFrameCallback(null);
                camera.close();
            }

            if (renderer != null) {
                stopRecording();
                stopPreview();
            }
        }
    }

    /**
     * Returns false without starting anything if the camera fails to open. Otherwise the render
     * thread is started once and this call blocks until it has prepared the renderer, then the
     * visual size is computed from preview size, view size and camera rotation and stored in
     * config for startPreview.
     */
    public boolean prepare(Activity ctx, CameraConfig cameraConfig) {
        synchronized (lock) {
            if (!camera.open(DisplayUtils.getDisplayRotation(ctx), cameraConfig)) {
                DebugLog.log("Camera prepare Failed!");
                return false;
            }
            camera.setFrameCallback(this);

            if (renderThread == null) {         // 开启渲染线程
                renderThread = new RenderThread("RenderThread");
                renderThread.start();

                // renderReady is set under renderLock by the render thread, so checking it here
                // before waiting avoids missing a notify that came earlier; an interrupt is only
                // logged.
                synchronized (renderLock) {     // 等待渲染线程初始化完成
                    try {
                        if (!renderReady) {
                            renderLock.wait();
                        } else {
                            renderLock.notifyAll();
                        }
                    } catch (InterruptedException e) {
                        DebugLog.log(e.getMessage());
                    }
                }
            }
            // 计算可视尺寸
            Frame visualSize = SizeUtils.computeVisualSize(new Frame(config.previewWidth, config.previewHeight),
                    new Frame(config.viewWidth, config.viewHeight),
                    camera.getCameraRotation()
            );
            config.visualWidth = visualSize.getWidth();
            config.visualHeight = visualSize.getHeight();

            return true;
        }
    }

    /**
     * 恢复之前的现场：重新打开摄像头，并重新设置渲染尺寸与预览纹理
     *
     * @param ctx          用于获取屏幕旋转角度
     * @param cameraConfig 摄像头的预览尺寸配置
     * @return 始终返回 true
     */
    public boolean resume(Activity ctx, CameraConfig cameraConfig) {
        synchronized (lock) {
            camera.reopen(DisplayUtils.getDisplayRotation(ctx), cameraConfig);
            Frame visualSize = SizeUtils.computeVisualSize(
                    new Frame(config.previewWidth, config.previewHeight),
                    new Frame(config.viewWidth, config.viewHeight),
                    camera.getCameraRotation()
            );
            config.visualWidth = visualSize.getWidth();
            config.visualHeight = visualSize.getHeight();

            if (visualSizeListener != null) {
                visualSizeListener.onVisualSizeChanged(visualSize.getWidth(), visualSize.getHeight());
            }

            renderer.configure(visualSize, camera.isFrontCamera(), camera.getCameraRotation());

            // Reattaches the texture saved in startPreview to the reopened camera; the skip
            // counter then keeps the first two frames after the size change from being drawn.
            camera.setPreviewTexture(cameraTexture);
            sizeChanging = true;
            skipFrames = 2;
            return true;
        }
    }

    /**
     * Runs only once until stopPreview clears previewStarted. It configures the renderer with the
     * visual size computed in prepare, starts the processing thread and audio recorder, and only
     * then sets previewStarted so the render thread starts attaching its EGL surfaces to handle.
     */
    public void startPreview(Object handle) {
        synchronized (lock) {
            if (!previewStarted) {
                previewTarget = handle;
                cameraTexture = renderer.getCameraTexture();

                Frame visualSize = new Frame(
                        config.visualWidth,
                        config.visualHeight
                );

                if (visualSizeListener != null) {
                    visualSizeListener.onVisualSizeChanged(visualSize.getWidth(), visualSize.getHeight());
                }

                renderer.configure(visualSize, camera.isFrontCamera(), camera.getCameraRotation());
                camera.setPreviewTexture(cameraTexture);

                // onFrame posts work only once both this thread and its handler exist, so earlier
                // frames are ignored.
                processThread = new HandlerThread("previewDataProcess");
                processThread.start();
                processHandler = new Handler(processThread.getLooper());

                //音频录制器
                int sampleRate = config.audioSampleRate;
                int channelCount = config.audioChannels;
                int audioBitrate = config.audioBitrate;
                int format = 16;

                // The recorder runs for the whole preview; its data reaches the encoder only after
                // startEncoding installs a listener.
                audioRecorder = new AudioRecorder();
                audioRecorder.configure(sampleRate, format, channelCount, audioBufferSize);
                audioRecorder.start();

                previewStarted = true;
            }
        }
    }

    //停止预览时资源需要释放
    public void stopPreview() {
        // Stops the camera, audio, render thread and processing thread in that order. requestStop
        // only sets a flag; the render thread finishes its pass, then destroys the renderer and
        // releases the EGL surfaces on its own thread. Clearing renderThread lets a later prepare
        // start a new one.
        synchronized (lock) {
            if (previewStarted) {
                if (camera != null) {
                    camera.close();
                }

                if (audioRecorder != null) {
                    audioRecorder.stop();
                    audioRecorder.release();
                    audioRecorder = null;
                }

                if (renderThread != null) {
                    renderThread.requestStop();
                    renderThread = null;
                }

                if (processThread != null) {
                    processThread.quit();
                }

                previewTarget = null;
                previewStarted = false;
            }
        }
    }

    /**
     * 开始编码的时候才开始生成encoderSurface对象，生成此对象时是挂在到OpenGL框架上，所以必须要在渲染线程操作
     */
    public void startEncoding() {
        // Setup runs on a new thread, so this returns at once and the outcome arrives through
        // encodeStateListener. encoding is set only after encoderSurface is assigned, so when the
        // render thread sees encoding it finds a surface to attach.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (encodeLock) {
                    if (!encoding) {
                        final int videoWidth = config.videoWidth;
                        final int videoHeight = config.videoHeight;
                        final int fps = config.videoFps;
                        final int bitRate = config.videoBitrate;
                        final int gop = 1;
                        final int rotation = config.videoRotation;
                        final int sampleRate = config.audioSampleRate;
                        final int channelCount = config.audioChannels;
                        final int audioBitrate = config.audioBitrate;
                        final int audioFormat = 16;

                        //视频
                        encoder = new MediaEncoder();
                        encoder.setPath(outputPath);
                        encoder.configureVideo(videoWidth, videoHeight, fps, bitRate, gop, rotation, MediaEncoder.ENCODER_TYPE);
                        //音频
                        encoder.configureAudio(sampleRate, audioFormat, channelCount, audioBitrate, audioBufferSize);

                        // On failure the encoder is released, encoding stays false and the
                        // listener gets false, so a later call can try again.
                        if (!encoder.start()) {
                            DebugLog.log(tag, "Start encoding error !");

                            encoder.release();
                            encoder = null;

                            if (encodeStateListener != null) {
                                encodeStateListener.onEncodeState(false);
                            }
                        } else {
                            encoderSurface = encoder.getInputSurface();
                            //音频
                            if (audioRecorder != null) {
                                // Audio buffers are passed from the recorder's callback to the
                                // current encoder and skipped when encoder is null.
                                audioRecorder.setDataListener(new AudioRecorder.DataListener() {
                                    @Override
                                    public void onAudioBuffer(FrameBuffer frames) {
                                        if (encoder != null) {
                                            encoder.encodeFrame(frames);
                                        }
                                    }
                                });
                            }

                            if (encodeStateListener != null) {
                                encodeStateListener.onEncodeState(true);
                            }

                            encoding = true;
                            recordStartTime = SystemClock.uptimeMillis();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null when no recording is active; otherwise the encoder is released and a segment
     * describing outputPath is returned.
     */
    public VideoSegment stopRecording() {
        VideoSegment frag = null;

        synchronized (lock) {
            try {
                if (!encoding) {
                    return frag;
                }

                encoding = false;
                // wait releases lock for up to 200 ms, letting the render thread see encoding
                // false, release the encode EGL surface and notify; the encoder is released after
                // that, or after the timeout if no notify comes.
                lock.wait(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (audioRecorder != null) {
                audioRecorder.setDataListener(null);
            }

            if (encoder != null) {
                encoder.release();
                encoder = null;
            }

            if (recordListener != null) {
                recordListener.onRecordStop();
            }
        }

        // Built outside lock; the length is uptime now minus recordStartTime, e.g. start at 10000
        // ms and stop at 13500 ms gives 3500.
        frag = new VideoSegment();
        frag.setVideoPath(outputPath);
        frag.setFragmentLength(SystemClock.uptimeMillis() - recordStartTime);
        return frag;
    }

    public void setWarpLevel2(float warpLevel2) {
        this.warpLevel2 = warpLevel2;
    }

    public void setWarpLevel1(float warpLevel1) {
        this.warpLevel1 = warpLevel1;
    }

    /**
     * Read by each posted frame task, so a change applies from the next frame processed.
     */
    public void setFaceDetectEnabled(boolean faceDetectEnabled) {
        this.faceDetectEnabled = faceDetectEnabled;
    }

    @Override
    public void onFrame(final byte[] data) {
        frameCount++;
        // The first frame is never counted as slow because lastFrameTime is still 0.
        if (lastFrameTime != 0 && System.currentTimeMillis() - lastFrameTime > 50) {
            slowFrameCount++;
        }
        lastFrameTime = System.currentTimeMillis();

        if (processThread != null && processHandler != null) {
            processHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Frames arriving while the previous one still waits for the render thread are
                    // dropped here, before any face processing; storeFrame checks again under
                    // frameLock.
                    if (!frameReady && data != null) {

                        if (frameListener != null) {
                            frameListener.onFrameReceived();
                        }

                        // Runs native face processing synchronously on the processing thread, then
                        // passes the frame bytes and a clone of the native result to storeFrame,
                        // which forwards the info to the face filter.
                        if (faceDetectEnabled) {
                            long st = System.currentTimeMillis();
                            MMCVFrame mmcv_frame = new MMCVFrame();
                            mmcv_frame.draw_points = false;
                            mmcv_frame.format = ImageFormat.NV21;
                            mmcv_frame.width = config.previewWidth;
                            mmcv_frame.height = config.previewHeight;
                            // With videoRotation 0 the camera rotation is used; otherwise 270
                            // minus videoRotation, e.g. 90 gives 180 and 270 gives 0.
                            mmcv_frame.rotate_degree = config.videoRotation == 0 ? camera.getCameraRotation() : 270 - config.videoRotation;
                            mmcv_frame.restore_degree = camera.getCameraRotation();
                            mmcv_frame.is_front_camera = camera.isFrontCamera();
                            mmcv_frame.draw_points = drawPoints;
                            mmcv_frame.kpnts_detect_switch = true;
                            mmcv_frame.beauty_switch = true;
                            mmcv_frame.skin_switch = true;
                            mmcv_frame.gravity = 0;
                            // wrap(data).array() returns data's own array, not a copy.
                            mmcv_frame.frame_data = ByteBuffer.wrap(data).array();
                            mmcv_frame.warp_type = 1;
                            mmcv_frame.warp_level1 = warpLevel1;
                            mmcv_frame.warp_level2 = warpLevel2;
                            MMCVJNI.processVideoFrame(mmcv_frame);
                            // The result is read from the static ret_value after the call and a
                            // clone of it is used from here on.
                            MMCVInfo mmcvInfo = MMCVJNI.ret_value.clone();
                            long ct = System.currentTimeMillis() - st;
                            mmcvInfo.isFrontCamera = camera.isFrontCamera();
                            // Uses the same rotation rule as rotate_degree above.
                            mmcvInfo.cameraDegree = config.videoRotation == 0 ? camera.getCameraRotation() : 270 - config.videoRotation;
                            mmcv_frame.restore_degree = camera.getCameraRotation();

                            mmcvInfo.frame_data = data;

                            mmcvInfo.width = config.previewWidth;
                            mmcvInfo.height = config.previewHeight;

                            storeFrame(data, mmcvInfo);
                            long te = System.currentTimeMillis() - st;
                        } else {
                            // Without face detection only size, rotation, facing and bytes are
                            // filled, and cameraDegree is the raw camera rotation.
                            MMCVInfo mmcvInfo = new MMCVInfo();
                            mmcvInfo.width = config.previewWidth;
                            mmcvInfo.height = config.previewHeight;
                            mmcvInfo.cameraDegree = camera.getCameraRotation();
                             mmcvInfo.frame_data = data;
                            mmcvInfo.isFrontCamera = camera.isFrontCamera();
                            long s = System.currentTimeMillis();
                            storeFrame(data, mmcvInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hands face info to the current filter when it implements FaceDetectInterface; storeFrame
     * calls it only after the matching frame is stored.
     */
    private void pushFaceInfo(MMCVInfo mmcvInfo) {
        if (faceDetector != null) {
            faceDetector.setMMCVInfo(mmcvInfo);
        }
    }

    /**
     * Copies one NV21 frame and raises frameReady. For a 1280x720 preview, size is 921600: the
     * first 921600 bytes go to yPlane and the next 460800 to uvPlane, 1382400 in all. Buffers are
     * allocated on first use and reused; positions are reset to 0 after the copy so the render
     * thread reads from the start.
     */
    private void storeFrame(byte[] data, MMCVInfo mmcvInfo) {
        synchronized (frameLock) {
            if (!frameReady && data != null) {
                int size = config.previewWidth * config.previewHeight;
                if (yPlane == null) {
                    yPlane = ByteBuffer.allocateDirect(size);
                }

                if (uvPlane == null) {
                    uvPlane = ByteBuffer.allocateDirect(size / 2);
                }

                yPlane.clear();
                uvPlane.clear();
                yPlane.position(0);
                uvPlane.position(0);

                yPlane.put(data, 0, size);
                uvPlane.put(data, size, size / 2);

                yPlane.position(0);
                uvPlane.position(0);

                frameReady = true;
                if (mmcvInfo != null) {
                    pushFaceInfo(mmcvInfo);
                }
                // Wakes the render thread if it is waiting on frameLock for a frame.
                frameLock.notifyAll();
            }
        }
    }

    public void setEncodeStateListener(RecordCallbacks.EncodeStateListener listener) {
        synchronized (lock) {
            encodeStateListener = listener;
        }
    }

    public void setRecordListener(RecordCallbacks.RecordListener listener) {
        synchronized (lock) {
            this.recordListener = listener;
        }
    }

    /**
     * 设置滤镜；滤镜支持人脸检测时同时接收人脸信息，否则清除人脸信息接收者
     *
     * @param filter 要设置的滤镜
     */
    public void setFaceFilter(BasicFilter filter) {
        synchronized (lock) {
            if (filter instanceof FaceDetectInterface) {
                faceDetector = (FaceDetectInterface) filter;
            } else {
                faceDetector = null;
            }
            // Nothing is installed here; applyFilter only records the filter for the render
            // thread.
            applyFilter(filter);
        }
    }

    /**
     * The render thread installs the recorded filter on its next loop pass, so renderer.addFilter
     * runs on the thread that prepared the renderer.
     */
    private void applyFilter(BasicFilter filter) {
        synchronized (lock) {
            currentFilter = filter;
            filterChanged = true;
        }
    }

    /**
     * Called only from the render loop, with lock held there too; a null currentFilter just clears
     * the flag.
     */
    private void updateFilter() {
        synchronized (lock) {
            if (renderer != null && currentFilter != null) {
                renderer.addFilter(currentFilter);
            }
            filterChanged = false;
        }
    }

    /**
     * Called on each render pass once preview has started; creates the source EGL context once,
     * then a preview surface on previewTarget sharing it. The null checks make repeated calls do
     * nothing.
     */
    private void initRenderers() {
        if (sourceRenderer == null) {
            sourceRenderer = new EglSurface();
            sourceRenderer.create();
        }

        if (previewRenderer == null && sourceRenderer != null) {
            previewRenderer = new EglSurface();
            previewRenderer.attach(sourceRenderer.eglContext, previewTarget);
        }
    }

    /**
     * Attaches an EGL surface to the encoder's input surface with the source context; does nothing
     * before the source exists or before startEncoding has set encoderSurface.
     */
    private void initEncodeRenderer() {
        if (sourceRenderer != null) {
            if (encodeRenderer == null && encoderSurface != null) {
                encodeRenderer = new EglSurface();
                encodeRenderer.attach(sourceRenderer.eglContext, encoderSurface);
            }
        }
    }

    /**
     * Draws the uploaded frame to the preview surface and, while an encode surface exists, again
     * to the encoder, making each target current before drawing and swapping after.
     */
    private void renderFrame() {
        // 尺寸变化后跳过若干帧不渲染
        if (sizeChanging) {
            skipFrames--;
            if (skipFrames == 0) {
                sizeChanging = false;
            }
            return;
        }

        long s = System.currentTimeMillis();

            // One try covers both draws, so a failure in the preview draw also skips the encode
            // draw for that frame; the error is logged and the loop goes on.
            try {
                if (previewRenderer != null) {
                    previewRenderer.makeCurrent();
                    // setBeautyLevel is called only before the preview draw; the encode draw that
                    // follows makes no call of its own.
                    renderer.setBeautyLevel(beautyLevel);
                    renderer.drawFrame();
                    previewRenderer.swapBuffers();
                }


                long s1 = System.currentTimeMillis() - s;

                if (encodeRenderer != null) {
                    encodeRenderer.makeCurrent();
                    renderer.drawFrame();
                    encodeRenderer.swapBuffers();
                    long e = System.currentTimeMillis() - s;
                }
            } catch (Throwable e) {
                // 渲染异常记录日志
                DebugLog.log(tag, "Render frame error: " + e.getMessage());
            }
    }

    /**
     * Releases the preview and encode surfaces before the source renderer whose context they were
     * attached to; an exception stops the remaining releases and is printed.
     */
    private void releaseRenderers() {
        try {
            if (previewRenderer != null) {
                previewRenderer.release();
                previewRenderer = null;
            }



            if (encodeRenderer != null) {
                encodeRenderer.release();
                encodeRenderer = null;
            }

        if (sourceRenderer != null) {
            sourceRenderer.release();
            sourceRenderer = null;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVisualSizeChangeListener(VisualSizeChangeListener listener) {
        visualSizeListener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Any value other than 1 turns beauty off, e.g. 2 gives 0.
     */
    public void setBeautyLevel(int faceBeautiful) {
        if (faceBeautiful == 1) {
            this.beautyLevel = 1;
        } else {
            this.beautyLevel = 0;
        }
    }

    public boolean isFrontCamera() {
        return camera.isFrontCamera();
    }

    /**
     * 添加滤镜
     *
     * @param filter 要添加的滤镜
     */
    public void addFilter(BasicFilter filter) {
        // Unlike setFaceFilter, a filter without face detection leaves the previous face info
        // receiver in place.
        if (filter instanceof FaceDetectInterface) {
            faceDetector = (FaceDetectInterface) filter;
        }
        applyFilter(filter);
    }

    /**
     * 直接设置renderer中的滤镜
     * @param filter 要设置的滤镜
     */
    public void setRendererFilter(BasicFilter filter) {
        // Bypasses the deferred filter path and calls the renderer on the caller's thread.
        renderer.setFilter(filter);
    }

    public void focusAt(Rect rect, Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            camera.focusAt(rect, autoFocusCallback);
        }
    }

    public void setCameraListener(CameraController.CameraSetListener onCameraSetListener) {
        if (camera != null) {
            camera.setCameraSetListener(onCameraSetListener);
        }
    }

    /**
     * Reapplies the visual size already in config to the listener and renderer without recomputing
     * it from the camera.
     */
    public void updateVideoSize() {
        synchronized (lock) {
            Frame videoSize = new Frame(
                    config.visualWidth,
                    config.visualHeight
            );

            if (visualSizeListener != null) {
                visualSizeListener.onVisualSizeChanged(videoSize.getWidth(), videoSize.getHeight());
            }
            renderer.configure(videoSize, camera.isFrontCamera(), camera.getCameraRotation());
        }
    }

    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    /**
     * Owns the renderer and every EGL surface, preparing, drawing and destroying them on this one
     * thread.
     */
    private class RenderThread extends Thread {
        /**
         * Read once when the thread is constructed; bounds each wait for a frame so stop requests
         * and setup changes are rechecked even when no frames arrive.
         */
        private final int waitTimeout = config.renderWaitTimeout;
        private boolean stopRequested = false;

        RenderThread(String name) {
            super(name);
        }

        /**
         * Only sets the flag; the loop checks it at the end of each pass, after at most one frame
         * wait.
         */
        public void requestStop() {
            synchronized (lock) {
                stopRequested = true;
            }
        }

        @Override
        public void run() {
            // renderReady is set on both outcomes so prepare is woken either way; on failure the
            // thread ends without entering the loop.
            if (!renderer.prepare(null, null)) {
                DebugLog.log("Render prepare failed!");
                synchronized (renderLock) {
                    renderReady = true;
                    renderLock.notifyAll();
                }
                return;
            } else {
                synchronized (renderLock) {
                    renderReady = true;
                    renderLock.notifyAll();
                }
            }

            do {
                long cs  = System.currentTimeMillis();
                // Applies state set by other threads: preview surfaces, the encode surface while
                // encoding, and any pending filter.
                synchronized (lock) {
                    if (previewStarted) {
                        initRenderers();
                    }

                    if (encoding) {
                        initEncodeRenderer();
                    } else {
                        // Once recording has stopped, the encode surface is released here and lock
                        // is notified, ending stopRecording's 200 ms wait early.
                        if (encodeRenderer != null) {
                            encodeRenderer.release();
                            encodeRenderer = null;
                            lock.notifyAll();
                        }
                    }

                    if (filterChanged) {
                        updateFilter();
                    }
                }

                synchronized (frameLock) {
                    // Waits up to waitTimeout for storeFrame's notify; an interrupt is ignored and
                    // treated like a timeout.
                    if (!frameReady) {
                        try {
                            frameLock.wait(waitTimeout);
                        } catch (InterruptedException e) {

                        }
                    }

                    // With no new frame, continue skips renderFrame and goes straight to the stop
                    // check.
                    if (frameReady) {
                        //这里的data直接就是Y&&UV的组合
                        int size = config.previewWidth * config.previewHeight;
                        // Render-side buffers are sized from the current preview dimensions on
                        // first use and then reused.
                        if ((renderYBuffer == null) && (size > 0)) {
                            renderYBuffer = ByteBuffer.allocate(size);
                        }

                        if ((renderUvBuffer == null) && (size > 0)) {
                            renderUvBuffer = ByteBuffer.allocate(size / 2);
                        }

                        if (yPlane != null && renderYBuffer != null) {
                            renderYBuffer.position(0);
                            // put(ByteBuffer) copies the source's remaining bytes and advances its
                            // position; storeFrame reset it to 0, so the whole plane is copied.
                            renderYBuffer.put(yPlane);
                        }

                        if (uvPlane != null && renderUvBuffer != null) {
                            renderUvBuffer.position(0);
                            renderUvBuffer.put(uvPlane);
                        }

                        // Rewound so updateFrame reads from the start.
                        renderYBuffer.position(0);
                        renderUvBuffer.position(0);

                        if (renderUvBuffer != null && renderYBuffer != null) {
                            renderer.updateFrame(renderYBuffer, renderUvBuffer);
                        }

                        // Clearing the flag lets the processing thread store the next camera
                        // frame.
                        frameReady = false;
                    } else {
                        // 没有新的数据帧时不渲染
                        continue;
                    }
                }

                // Drawing happens outside both locks, so the next frame can be stored while this
                // one is drawn.
                renderFrame();
            } while (!stopRequested);

            // Teardown runs on this thread after the stop request, destroying the renderer before
            // releasing the EGL surfaces.
            renderer.destroy();
            releaseRenderers();
        }
    }

    /**
     * Notified with the visual size whenever startPreview, resume or updateVideoSize configures
     * the renderer.
     */
    public interface VisualSizeChangeListener {
        public void onVisualSizeChanged(int videoWidth, int videoHeight);
    }
    /**
     * Called on the processing thread for each camera frame accepted for processing, before any
     * face work.
     */
    public interface FrameListener {
        public void onFrameReceived();
    }

    private FrameListener frameListener;
    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }
}
