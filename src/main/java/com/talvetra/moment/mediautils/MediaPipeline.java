/*
 * Sits between a media decoder and a RenderThread. Decoded audio runs through a chain of
 * AudioProcessor instances and goes out to listeners. Video format and buffer events set the frame
 * sizes and the pending-frame state that subclasses use when the render thread calls back.
 * startWorker creates and starts the RenderThread, so it must run before any call that reaches
 * engine, such as onVideoFormat or feedTexture. Three locks split the state: processorLock guards
 * the processor chain and output listener, dataLock the PCM and data listeners and the texture id,
 * and videoLock the hasVideoInfo and renderState flags.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.core.glcore.egl.GlContext;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.model.MediaCallbacks;
import com.talvetra.moment.model.Frame;
import com.talvetra.moment.model.FrameBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaPipeline implements RenderThread.RenderListener {
    private RenderThread engine;
    private OutputListener outputListener;
    private DataListener dataListener;
    private List<AudioProcessor> processors;
    private AudioProcessor lastProcessor;
    private FrameProcessor pcmListener;
    /**
     * Created once from the first input buffer and then reused for every processFrame call, only
     * repointed through setData and setInfo.
     */
    private FrameBuffer audioBuffer;
    private Object videoLock = new Object();
    private Object dataLock = new Object();
    private Object processorLock = new Object();
    /**
     * Set by onBufferInfo and cleared by onSurfaceReady and release; while it is false, feedAudio
     * also passes audio to the render thread through setBufferFrame.
     */
    private boolean hasVideoInfo = false;
    private AtomicBoolean stopFlag = null;
    private boolean firstFrameSeen = false;
    protected project.android.imageprocessing.filter.BasicFilter filter;
    protected GlContext shareContext;
    protected int textureId = 0;
    /**
     * lastPts takes both audio timestamps (feedAudio) and video timestamps (onBufferInfo), and
     * subclasses read it as the time of the current frame.
     */
    protected long lastPts = 0, audioPts = 0, videoPts = 0;
    /**
     * 1 means a frame has been pending since the last onSurfaceReady and 0 means none;
     * onBufferInfo sets it, and feedAudio sets it once video info exists.
     */
    protected int renderState = 0;
    protected int rotation = 0;
    protected MediaCallbacks.OnErrorListener errorListener = null;
    protected FirstFrameListener firstFrameListener = null;
    PtsListener ptsListener = null;

    public void setShareContext(GlContext mShareContext) {
        shareContext = mShareContext;
    }

    public void setAudioPts(long mCurAudioPlayingPts) {
        this.audioPts = mCurAudioPlayingPts;
    }

    public long getAudioPts(){
        return this.audioPts;
    }

    public interface OutputListener {
        void onOutput(ByteBuffer buf, int len, int inLen, long pts);
    }

    public interface DataListener {
        void onData(ByteBuffer buf, int len, long pts);
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }

    public interface PtsListener {
        void onPts(long pts);
    }

    public void setOutputListener(OutputListener callback) {
        synchronized (processorLock) {
            outputListener = callback;
        }
    }

    public void setDataListener(DataListener callback) {
        synchronized (dataLock) {
            dataListener = callback;
        }
    }


    public void setErrorListener(MediaCallbacks.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setFirstFrameListener(FirstFrameListener listener) {
        firstFrameListener = listener;
    }

    public void setPtsListener(PtsListener listener) {
        ptsListener = listener;
    }

    /**
     * A null processor is not added but still sets lastProcessor to null; a processor already in
     * the list is not added twice, though it becomes lastProcessor again.
     */
    public void addProcessor(AudioProcessor processor) {
        synchronized (processorLock) {
            if (processors == null) {
                processors = new ArrayList<AudioProcessor>();
            }
            if (processor != null && !processors.contains(processor)) {
                processors.add(processor);
            }
            lastProcessor = processor;
        }
    }

    /**
     * The list is held by reference, so release later clears the caller's list as well.
     */
    public void setProcessors(List<AudioProcessor> processor) {
        synchronized (processorLock) {
            processors = processor;
        }
    }

    public void setPcmListener(FrameProcessor processer) {
        synchronized (dataLock) {
            pcmListener = processer;
        }
    }

    /**
     * A filter set before the thread existed gets the same seek request that setFilter would have
     * sent.
     */
    public void startWorker() {
        engine = new RenderThread();
        engine.setListener(this);
        engine.start();
        if (filter != null)
            engine.requestSeek();
    }

    /**
     * Runs under both the object monitor and processorLock, and each processor takes the previous
     * one's output. With two processors, the second sees the first's buffer, size and pts, and the
     * listener gets the last result with the original len as inLen.
     */
    public synchronized void processFrame(ByteBuffer inBuf, int len, long pts) {
        if (len > 0) {
            synchronized (processorLock) {
                if (audioBuffer == null) {
                    audioBuffer = new FrameBuffer(inBuf);
                }
                audioBuffer.setData(inBuf);
                audioBuffer.setInfo(len, 0, 0, pts, 0);
                FrameBuffer buf = audioBuffer;
                if (processors != null) {
                    for (AudioProcessor processor : processors) {
                        buf = processor.processFrame(buf, buf.getInfo().size, buf.getInfo().presentationTimeUs);
                        // When a processor returns null, the call ends and outputListener is not
                        // called for this input.
                        if (buf == null) {
                            return;
                        }
                    }
                }
                if (outputListener != null)
                    outputListener.onOutput(buf.getData(), buf.getInfo().size, len, buf.getInfo().presentationTimeUs);
            }
        }
    }

    /**
     * Input with len 0 or less is ignored; the PCM listener is called before the data listener.
     */
    public void feedAudio(ByteBuffer inBuf, int len, long pts) {
        if (len > 0) {
            synchronized (dataLock) {
                if (pcmListener != null) {
                    pcmListener.processFrame(inBuf, len, pts);
                }
                if (dataListener != null) {
                    dataListener.onData(inBuf, len, pts);
                }

                lastPts = pts;
                if (!hasVideoInfo) {
                    // Until video buffer info arrives, audio data is also given to the render
                    // thread; engine must already exist here, so startWorker has to run first.
                    engine.setBufferFrame(inBuf, len, pts);
                }
            }
            // Audio that arrives after video info marks a frame as pending again.
            synchronized (videoLock) {
                if (hasVideoInfo) {
                    renderState = 1;
                }
            }
        }
    }

    public void setStopFlag(AtomicBoolean flag) {
        this.stopFlag = flag;
    }

    /**
     * Returns without touching the processors if the sample rate or channel count is missing, and
     * bit width defaults to 16. For example, 44100 Hz stereo with no bit-width gives
     * setAudioInfo(44100, 16, 2).
     */
    public void onAudioFormat(MediaFormat newFormat) {
        if (!newFormat.containsKey("sample-rate") || !newFormat.containsKey("channel-count")) {
            return;
        }
        int sampleRate = newFormat.getInteger("sample-rate");
        int channels = newFormat.getInteger("channel-count");
        int bitcount = 16;
        if (newFormat.containsKey("bit-width"))
            bitcount = newFormat.getInteger("bit-width");
        synchronized (processorLock) {
            if (processors != null) {
                for (AudioProcessor processor : processors) {
                    processor.setAudioInfo(sampleRate, bitcount, channels);
                }
            }
        }
    }

    protected void onVideoSize(int outWidth, int outHeight, int strideWidth) {

    }

    public void onVideoFormat(MediaFormat newFormat) {
        if (newFormat == null)
            return;
        if (!newFormat.containsKey("width") || !newFormat.containsKey("height")) {
            return;
        }
        int nw = newFormat.getInteger("width");
        int nh = newFormat.getInteger("height");
        // A 90 or 270 degree rotation swaps the sides, so 1920x1080 with rotation 90 becomes
        // 1080x1920.
        if (newFormat.containsKey("rotation-degrees")) {
            int r = newFormat.getInteger("rotation-degrees");
            if (r == 90 || r == 270) {
                int tmp;
                tmp = nw;
                nw = nh;
                nh = tmp;
            }
        }

        int pixfmt = 0;
        int outWidth = nw;
        int outHeight = nh;
        // The shift pair keeps the low 28 bits with sign extension, so any size below 2^27, such
        // as 1920, passes through unchanged.
        outWidth = outWidth << 4 >> 4;
        outHeight = outHeight << 4 >> 4;
        // Explicit out-width and out-height keys override the rotated size.
        if (newFormat.containsKey("out-width")) {
            outWidth = newFormat.getInteger("out-width");
        }
        if (newFormat.containsKey("out-height")) {
            outHeight = newFormat.getInteger("out-height");
        }

        synchronized (dataLock) {
            if (pcmListener != null) {
                pcmListener.configure(outWidth, outHeight, pixfmt);
            }
        }
        // pixfmt, always 0 here, fills the third argument of onVideoSize, and the engine gets the
        // same size for both frames.
        onVideoSize(outWidth, outHeight, pixfmt);
        engine.setImageSizes(new Frame(outWidth, outHeight), new Frame(outWidth, outHeight));

    }

    public void onVideoFormatRotated(MediaFormat newFormat, int rotation) {
        // Stored before onVideoFormat runs so that a subclass reading rotation in onVideoSize sees
        // the new value.
        this.rotation = rotation;
        onVideoFormat(newFormat);
    }

    public void setTextureId(int tex) {
        synchronized (dataLock) {
            this.textureId = tex;
        }
    }

    /**
     * Marks video info as present and a frame as pending, and takes the buffer's pts as lastPts.
     */
    public void onBufferInfo(MediaCodec.BufferInfo info) {
        synchronized (videoLock) {
            hasVideoInfo = true;
            renderState = 1;
            lastPts = info.presentationTimeUs;
        }
    }

    public void feedTexture(SurfaceTexture st) {
        engine.setSurfaceFrame(st);
    }

    public int getRenderState() {
        return renderState;
    }

    public void startEngine() {
        engine.requestPrepare();
    }

    public void pauseEngine() {
        engine.requestPause();
    }

    public void resumeEngine() {
        engine.requestResume();
    }

    public void destroyEngine() {
        engine.requestFlush();
    }

    /**
     * Stops the render thread first, then clears the flags and releases and removes every non-null
     * processor. It drops the output, PCM and data listeners but keeps the error, first-frame and
     * pts listeners.
     */
    public void release() {
        if (engine != null) {
            engine.requestStop();
        }
        synchronized (videoLock) {
            hasVideoInfo = false;
            renderState = 0;
        }
        synchronized (processorLock) {
            lastProcessor = null;
            outputListener = null;
            if (processors != null) {
                for (AudioProcessor processor : processors) {
                    if (processor != null) {
                        processor.release();
                    }
                }
                processors.clear();
            }
        }
        synchronized (dataLock) {
            pcmListener = null;
            dataListener = null;
        }
    }


    /**
     * Clearing firstFrameSeen makes the next onSurfaceReady call the first-frame listener again.
     */
    public void resetState() {
        audioPts = 0;
        videoPts = 0;
        firstFrameSeen = false;
        MDLog.i("mediaSeek", "mRenderFirstFrame = false");

    }

    /**
     * A seek is requested only when the render thread exists; otherwise startWorker requests it
     * later.
     */
    public void setFilter(project.android.imageprocessing.filter.BasicFilter filter) {
        this.filter = filter;
        if (engine != null) {
            engine.requestSeek();
        }
    }

    public void notifyResume() {
        if (engine != null)
            engine.requestFrameUpdate();
    }

    /**
     * Calls the first-frame listener once per reset, then clears the pending flags, so the next
     * frame needs a fresh onBufferInfo or feedAudio.
     */
    @Override
    public void onSurfaceReady(SurfaceTexture texture) {
        if (!firstFrameSeen) {
            firstFrameSeen = true;
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrame();
            }
        }
        synchronized (videoLock) {
            hasVideoInfo = false;
            renderState = 0;
        }
    }

    @Override
    public void onFrameOutput() {
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onSizeChanged(Frame frame, Frame preview);

    @Override
    public abstract void onStop();

    @Override
    public abstract void onFrame();

    @Override
    public abstract void onSeek();

    @Override
    public abstract void onPrepare();

    @Override
    public abstract void onPause();

    @Override
    public abstract void onResume();

    @Override
    public abstract void onFlush();
}
