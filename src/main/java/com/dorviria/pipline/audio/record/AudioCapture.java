/*
 * Opens android.media.AudioRecord on the microphone in init, then start launches a thread that
 * reads blocks of 16-bit PCM. Each block is copied, stamped in microseconds, and passed to the
 * current frame filter. Setup, start and read failures go to the error listener instead of being
 * thrown. stop ends the loop and stops the recorder, and release also frees it, so init has to run
 * again before the next start.
 */
package com.dorviria.pipline.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.core.glcore.util.AudioFrame;
import com.dorviria.pipline.callback.ProcessorHost;

/**
 * Captures the microphone on its own thread and hands each block of PCM, stamped with its capture
 * time, to the frame filter.
 */
public class AudioCapture {
    public interface ErrorListener {
        void onError(Exception exp);
    }

    private AudioRecord record;
    private int sampleRate;
    private int channels;
    private int bufferSize;
    /**
     * Volatile so the filter can be swapped while the capture thread reads it.
     */
    private volatile ProcessorHost.FrameFilter frameFilter;
    private ErrorListener errorListener;
    private Thread thread;
    private volatile boolean running;

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setFrameFilter(ProcessorHost.FrameFilter filter) {
        frameFilter = filter;
    }

    /** Sets up 16-bit capture; false (and an error) when the microphone can't be had. */
    public boolean init(String source, int sampleRate, int bits, int channels, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least the platform minimum: asking for 2048 bytes where the minimum is
        // 3584 gives 3584.
        this.bufferSize = Math.max(bufferSize, minSize);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            // A recorder that failed to set up is released and reported, and init returns false.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            return true;
        } catch (Exception e) {
            release();
            if (errorListener != null) {
                errorListener.onError(e);
            }
            return false;
        }
    }

    public synchronized void start() {
        // Calling start without a successful init, or while capturing, does nothing.
        if (record == null || running) {
            return;
        }
        try {
            record.startRecording();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One read buffer is reused for every read.
                byte[] buffer = new byte[bufferSize];
                while (running) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        // A read failure after stop was asked for is not reported, and the loop
                        // ends either way.
                        if (running) {
                            running = false;
                            ErrorListener listener = errorListener;
                            if (listener != null) {
                                listener.onError(new IllegalStateException("AudioRecord read failed: " + read));
                            }
                        }
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    ProcessorHost.FrameFilter filter = frameFilter;
                    if (filter != null) {
                        // Each block is copied, because the next read overwrites the read buffer.
                        byte[] copy = new byte[read];
                        System.arraycopy(buffer, 0, copy, 0, read);
                        // The timestamp is taken when the read returns, as nanoTime divided by
                        // 1000.
                        filter.apply(new AudioFrame(copy, read, sampleRate, channels, System.nanoTime() / 1000));
                    }
                }
            }
        }, "AudioCapture");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        Thread t = thread;
        thread = null;
        // Called from the capture thread itself (from the filter or the error listener), stop does
        // not join, as the thread would wait on itself; otherwise it waits at most 500 ms.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (record != null) {
            try {
                // The IllegalStateException that stop may throw when the recorder is not recording
                // is ignored.
                record.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public synchronized void release() {
        stop();
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
