/*
 * Plays the segments listed by a MediaSourceManager in sequence on one worker thread. playLoop
 * walks the segments, skips those before the start time, creates a GL context, external texture
 * and Surface once a video segment is reached, and calls playSegment for each segment. playSegment
 * builds extractors and decoders, feeds them one sample per step, and hands frames and PCM to the
 * callback. Pause, seek and release arrive from other threads through volatile flags and
 * pauseLock. A seek is taken at the top of each pass and at each decode step, and it cuts the
 * current segment short. Each full pass ends with onCompletion; looping starts over, otherwise the
 * thread waits for a seek or release, and onStop is always the last callback.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.core.glcore.egl.GlContext;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Plays the segments of a source manager one after the other on its own thread: video is decoded
 * into a surface texture, audio into PCM, and both are handed to the callback with their time on
 * the edit (relative to the last seek). Mode 1 (encoding) never drops; looping starts over at the
 * end.
 */
public class SegmentPlayer {
    public interface Callback {
        void onAudioData(ByteBuffer buffer, int size, long pts);

        void onAudioFormat(MediaFormat format);

        boolean onAudioBufferInfo(MediaCodec.BufferInfo bufferInfo);

        void onVideoData(ByteBuffer buffer, int size, long offset, long pts, int type);

        void onVideoFormat(MediaFormat format);

        void onTexture(int texture);

        void onSurfaceTexture(SurfaceTexture surface);

        void onCompletion();

        void onStop();

        int getPendingCount();
    }

    public interface SeekListener {
        void onSeekComplete();
    }

    private static final long TIMEOUT_US = 10000;

    private MediaSourceManager sourceManager;
    private Callback callback;
    private SeekListener seekListener;
    private volatile boolean looping;
    /**
     * 1 selects the encoding pacing in playSegment, which waits for the consumer instead of
     * sleeping once.
     */
    private int mode;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * -1 means no seek is pending; seekTo writes it under pauseLock and the worker takes it and
     * resets it.
     */
    private volatile long seekTargetUs = -1;
    /**
     * Edit time the current pass starts from; only the worker thread writes it.
     */
    private long startUs;
    /** Where the current pass started on the edit: times are reported relative to it. */
    private long seekBase;
    private final Object pauseLock = new Object();

    public void setSourceManager(MediaSourceManager manager) {
        sourceManager = manager;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized boolean start() {
        // Fails without a manager, a callback or at least one segment; a start while running
        // returns true without a new thread.
        if (sourceManager == null || callback == null || sourceManager.getSegments().isEmpty()) {
            return false;
        }
        if (running) {
            return true;
        }
        running = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playLoop();
            }
        }, "SegmentPlayer");
        thread.start();
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** Plays from the start again. */
    public void restart() {
        // The seek is set first, so the worker, woken by resume, finds it pending.
        seekTo(0);
        resume();
    }

    /** Continues from a time on the edit, in microseconds. */
    public void seekTo(long timeUs) {
        synchronized (pauseLock) {
            // Negative times are clamped to 0, and notifyAll wakes a worker that is paused or
            // waiting after completion.
            seekTargetUs = Math.max(0, timeUs);
            pauseLock.notifyAll();
        }
    }

    public void release() {
        Thread t;
        synchronized (this) {
            // Under the same lock as start, so start cannot see running as true for a thread being
            // torn down.
            running = false;
            t = thread;
            thread = null;
        }
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        // No join when release is called on the worker itself (for example from a callback), since
        // it would wait on itself; otherwise the wait is capped at 1 s.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void playLoop() {
        GlContext context = null;
        int[] texture = new int[1];
        SurfaceTexture surfaceTexture = null;
        Surface surface = null;
        try {
            startUs = 0;
            boolean textureSent = false;
            while (running) {
                boolean completed = true;
                // A seek made while no segment was playing is applied here, before the pass
                // begins.
                if (seekTargetUs >= 0) {
                    synchronized (pauseLock) {
                        startUs = seekTargetUs;
                        seekTargetUs = -1;
                    }
                    if (seekListener != null) {
                        seekListener.onSeekComplete();
                    }
                }
                // Reported times are relative to this value; for example, after a seek to 5 s, the
                // frame at edit time 6 s is reported at 1 s.
                seekBase = startUs;
                List<MediaSourceManager.TimeSegment> segments = sourceManager.getSegments();
                long segmentBase = 0;
                for (MediaSourceManager.TimeSegment segment : segments) {
                    // Segments lie back to back on the edit, and segmentBase is the sum of the
                    // lengths before this one; a segment with no source or a length of 0 or less
                    // takes no edit time.
                    long length = segment.endPtsUs - segment.startUs;
                    MediaSource source = sourceManager.getSources().get(segment.id);
                    if (source == null || length <= 0) {
                        continue;
                    }
                    // Example: with lengths 4 s and 6 s and startUs at 5 s, the first segment is
                    // skipped (5 is not below 4), segmentBase becomes 4 s, and the second plays
                    // from its own start plus 1 s.
                    if (startUs >= segmentBase + length) {
                        segmentBase += length;
                        continue;
                    }
                    // The GL context, texture and Surface are made once, at the first video
                    // segment, sharing the source's context when it has one; they serve all later
                    // segments and are freed only when the loop ends.
                    if (surface == null && source.getVideoTrack() >= 0) {
                        context = new GlContext();
                        GlContext share = source.getGlContext();
                        context.createContext(share == null ? null : share.eglContext);
                        GLES20.glGenTextures(1, texture, 0);
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
                        surfaceTexture = new SurfaceTexture(texture[0]);
                        surface = new Surface(surfaceTexture);
                    }
                    // The texture id goes to the callback once per run of the thread.
                    if (!textureSent && surfaceTexture != null) {
                        callback.onTexture(texture[0]);
                        textureSent = true;
                    }
                    // File time to start from: the segment's start plus how far startUs reaches
                    // into it, which is nothing for segments after the first one played.
                    long from = segment.startUs + Math.max(0, startUs - segmentBase);
                    // segmentBase minus segment.startUs is the offset that turns file time into
                    // edit time.
                    if (!playSegment(source, from, segment.endPtsUs, segmentBase - segment.startUs, surface, surfaceTexture)) {
                        completed = false;
                        // A seek or release cut this segment short, so the rest of the pass is
                        // skipped; after a seek, the next pass starts from the startUs that
                        // playSegment set.
                        break;
                    }
                    segmentBase += length;
                }
                if (!running) {
                    break;
                }
                // A seek that arrived after the last segment finished starts a new pass without
                // onCompletion.
                if (seekTargetUs >= 0) {
                    continue;
                }
                if (completed) {
                    callback.onCompletion();
                    if (!looping) {
                        // When not looping, this waits until a seek or release; a seek starts a
                        // new pass, otherwise the loop ends.
                        waitWhilePaused(true);
                        if (seekTargetUs < 0) {
                            break;
                        }
                    } else {
                        // When looping, the next pass starts again at edit time 0.
                        startUs = 0;
                    }
                }
            }
        } finally {
            if (surface != null) {
                surface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            if (context != null) {
                GLES20.glDeleteTextures(1, texture, 0);
                context.release();
            }
            running = false;
            // Runs on the worker after the GL resources are freed, whether the loop ended normally
            // or by an exception.
            callback.onStop();
        }
    }

    /** Waits while paused (or, with untilSeek, until a seek or release); applies a pending seek. */
    private void waitWhilePaused(boolean untilSeek) {
        synchronized (pauseLock) {
            // Each wait is capped at 100 ms, so a cleared running flag is seen even without a
            // notify; an interrupt also clears running.
            while (running && seekTargetUs < 0 && (paused || untilSeek)) {
                try {
                    pauseLock.wait(100);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    /**
     * Decodes one segment from fromUs to endUs of its file; timeOffset maps file time to edit time.
     * Returns false when a seek or release cut it short.
     */
    private boolean playSegment(MediaSource source, long fromUs, long endUs, long timeOffset,
                                Surface surface, SurfaceTexture surfaceTexture) {
        MediaExtractor videoEx = null;
        MediaExtractor audioEx = null;
        MediaCodec video = null;
        MediaCodec audio = null;
        try {
            // Video is decoded only once a Surface exists; audio needs none.
            if (source.getVideoTrack() >= 0 && surface != null) {
                videoEx = source.createExtractor();
                if (videoEx != null) {
                    videoEx.selectTrack(source.getVideoTrack());
                    // Both extractors start at the sync sample at or before fromUs; samples
                    // decoded before fromUs are dropped by the range checks below.
                    videoEx.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    MediaFormat format = source.getVideoFormat();
                    video = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                    video.configure(format, surface, null, 0);
                    video.start();
                }
            }
            if (source.getAudioTrack() >= 0) {
                audioEx = source.createExtractor();
                if (audioEx != null) {
                    audioEx.selectTrack(source.getAudioTrack());
                    audioEx.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    MediaFormat format = source.getAudioFormat();
                    audio = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                    audio.configure(format, null, null, 0);
                    audio.start();
                }
            }
            // A track without a decoder counts as fully fed and done from the start.
            boolean videoDone = video == null;
            boolean audioDone = audio == null;
            boolean videoIn = video == null;
            boolean audioIn = audio == null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (running && (!videoDone || !audioDone)) {
                waitWhilePaused(false);
                // A seek in the middle of a segment becomes the new startUs, is reported, and
                // returns false so that playLoop begins a new pass from there.
                if (seekTargetUs >= 0) {
                    synchronized (pauseLock) {
                        startUs = seekTargetUs;
                        seekTargetUs = -1;
                    }
                    if (seekListener != null) {
                        seekListener.onSeekComplete();
                    }
                    return false;
                }
                // Other modes sleep 2 ms at most once per step when the consumer has pending
                // frames, and then go on regardless.
                if (mode != 1 && callback.getPendingCount() > 0) {
                    Thread.sleep(2);
                }
                // encoding waits (up to 200 ms) for the renderer to take the frame before the next
                for (int i = 0; mode == 1 && i < 100 && callback.getPendingCount() > 0; i++) {
                    Thread.sleep(2);
                }
                // Each step feeds at most one sample and takes at most one output per track, so
                // video and audio advance together.
                if (!videoIn) {
                    videoIn = feed(video, videoEx, endUs);
                }
                if (!audioIn) {
                    audioIn = feed(audio, audioEx, endUs);
                }
                if (!videoDone) {
                    int out = video.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        callback.onVideoFormat(video.getOutputFormat());
                    } else if (out >= 0) {
                        // Empty frames and frames outside fromUs to endUs are released without
                        // being rendered to the Surface.
                        boolean show = info.size > 0 && info.presentationTimeUs >= fromUs && info.presentationTimeUs < endUs;
                        video.releaseOutputBuffer(out, show);
                        if (show) {
                            // Example: segmentBase 4 s, segment start 10 s (offset -6 s), seekBase
                            // 5 s; a frame at file time 12 s gives 12 - 6 - 5 = 1 s.
                            long pts = info.presentationTimeUs + timeOffset - seekBase;
                            // Video data passes no buffer, since the frame is in the texture;
                            // timeOffset goes in the offset argument and the type is 0.
                            callback.onVideoData(null, info.size, timeOffset, pts, 0);
                            callback.onSurfaceTexture(surfaceTexture);
                        }
                        videoDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
                if (!audioDone) {
                    int out = audio.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        callback.onAudioFormat(audio.getOutputFormat());
                    } else if (out >= 0) {
                        ByteBuffer pcm = audio.getOutputBuffer(out);
                        if (pcm != null && info.size > 0 && info.presentationTimeUs >= fromUs && info.presentationTimeUs < endUs) {
                            // The PCM is copied because the decoder's output buffer goes back to
                            // the codec below.
                            ByteBuffer copy = ByteBuffer.allocate(info.size);
                            pcm.position(info.offset);
                            pcm.limit(info.offset + info.size);
                            copy.put(pcm);
                            copy.position(0);
                            long pts = info.presentationTimeUs + timeOffset - seekBase;
                            MediaCodec.BufferInfo edit = new MediaCodec.BufferInfo();
                            edit.set(0, info.size, pts, info.flags);
                            callback.onAudioBufferInfo(edit);
                            callback.onAudioData(copy, info.size, pts);
                        }
                        audio.releaseOutputBuffer(out, false);
                        audioDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
            }
            // True when both tracks reached end of stream while running; false if release cleared
            // running.
            return running;
        } catch (InterruptedException e) {
            running = false;
            return false;
        } catch (Exception e) {
            // A segment the codecs can't take is skipped.
            return true;
        } finally {
            // Decoders and extractors are freed on every exit, including a skipped segment.
            release(video);
            release(audio);
            if (videoEx != null) {
                videoEx.release();
            }
            if (audioEx != null) {
                audioEx.release();
            }
        }
    }

    /** Queues the next sample; returns true once the end of the range was queued. */
    private static boolean feed(MediaCodec codec, MediaExtractor extractor, long endUs) {
        // With no free input buffer within the timeout, the sample is tried again on the next
        // step.
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in < 0) {
            return false;
        }
        ByteBuffer buffer = codec.getInputBuffer(in);
        // A null input buffer is treated like the end of the file.
        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
        long time = extractor.getSampleTime();
        // Input ends when the extractor runs out or the next sample is at or past endUs; an empty
        // end-of-stream buffer is queued instead.
        if (size < 0 || time >= endUs) {
            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(in, 0, size, time, 0);
        // The extractor moves on only after its sample was queued.
        extractor.advance();
        return false;
    }

    /**
     * A failing stop is ignored so that release still runs.
     */
    private static void release(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
        }
    }
}
