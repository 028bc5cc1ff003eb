/*
 * Base class for recorders in the camera graph that maps the pipeline's MediaFilter calls onto
 * abstract recording hooks. prepare applies the parameters and starts recording, and frame buffers
 * arrive through setFrameData into onDataAvailable. The inner relay turns recorder ticks into
 * listener events with an absolute start time. The relay and setRecordListener share the volatile
 * listener, which is read once per event.
 */
package com.dorviria.pipline.recorder;

import android.content.Context;
import android.opengl.EGLContext;

import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.render.RecordStats;
import com.dorviria.pipline.render.Renderer;
import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.render.FrameData;

import java.nio.ByteBuffer;

/**
 * A recorder in the camera graph. It reports to its record listener: the start and the progress
 * from the recorder's ticks, the stop when the pipeline stops it, and errors.
 */
public abstract class BaseFilter extends BaseMediaFilter {
    public interface RecordListener {
        /** Start time, in microseconds. */
        void onStart(long timestamp);

        /** Current time, in microseconds on the clock of onStart. */
        void onProgress(long timestamp);

        void onStop();

        void onError(Exception e);

        void onStopFail(Exception e);
    }

    /** Turns the recorder's ticks and errors into record listener calls. */
    public class RecordRelay {
        /**
         * -1 means onStart has not been sent; error and stop reset it, so the next tick begins a
         * new recording.
         */
        private long startUs = -1;

        /** A tick: microseconds recorded so far. */
        public void onRecordTime(long recordTimeUs) {
            // Read once, so a concurrent setRecordListener(null) cannot null it between the check
            // and the calls.
            RecordListener listener = recordListener;
            if (listener == null) {
                return;
            }
            if (startUs < 0) {
                // Wall clock in microseconds. Example: a first tick at 5,000 ms with 0 µs recorded
                // gives onStart(5,000,000), and a later tick of 250,000 µs gives
                // onProgress(5,250,000).
                startUs = System.currentTimeMillis() * 1000;
                listener.onStart(startUs);
            }
            listener.onProgress(startUs + recordTimeUs);
        }

        public void onError(Exception e) {
            startUs = -1;
            RecordListener listener = recordListener;
            if (listener != null) {
                listener.onError(e);
            }
        }

        void onStopped() {
            startUs = -1;
            RecordListener listener = recordListener;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * Subclasses feed their recorder's ticks and errors through this relay.
     */
    protected final RecordRelay recordController = new RecordRelay();
    protected boolean prepared;
    private volatile RecordListener recordListener;
    private FrameBuffer frameBuffer;
    /**
     * Only stored and read back here.
     */
    private boolean enabled = true;

    public BaseFilter(Context context) {
        super(context);
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public abstract Renderer getRenderer();

    public abstract void startRecording(RecordParameters parameters, EGLContext eglContext);

    public abstract void onFrameAvailable(FrameData frames);

    public abstract void onDataAvailable(ByteBuffer buffer);

    public abstract MediaFilter.FilterState getCallback();

    public abstract RecordStats getStats();

    public abstract void initialize(RecordParameters parameters);

    public abstract BaseMediaFilter asRecorder();

    /** Whether the recorder records the sound itself. */
    public abstract boolean canRecord();

    public abstract void setVideoOrientation(int degree);

    public abstract void setLocation(float latitude, float longitude);

    /** Starts recording with the pipeline's parameters. */
    @Override
    public void prepare(RecordParameters parameters, EGLContext context) {
        // Superclass preparation runs before the parameters are applied and recording starts.
        super.prepare(parameters, context);
        setCoreParameters(parameters);
        startRecording(parameters, context);
    }

    @Override
    public void onRecordStopped(Object sender) {
        // The listener hears onStop before the superclass handles the stop.
        recordController.onStopped();
        super.onRecordStopped(sender);
    }

    /**
     * Ignored by recorders of this type, as is setSei.
     */
    @Override
    public void setInterval(int min, int smoothing) {
    }

    @Override
    public void setFrameBuffer(FrameBuffer buffer) {
        frameBuffer = buffer;
    }

    @Override
    public void setParameters(RecordParameters parameters) {
        setCoreParameters(parameters);
    }

    @Override
    public void setSei(String sei) {
    }

    /**
     * Pipeline video bytes go straight to the subclass hook.
     */
    @Override
    public void setFrameData(ByteBuffer videoBuffer) {
        onDataAvailable(videoBuffer);
    }

    @Override
    public BaseMediaFilter getBaseFilter() {
        return asRecorder();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public MediaFilter.FilterState getState() {
        return getCallback();
    }

    public void release() {
        // stop runs before destroy, so a recording is ended before teardown.
        stop();
        destroy();
    }
}
