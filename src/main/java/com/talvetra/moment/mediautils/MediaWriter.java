/*
 * Encodes video drawn into a surface and PCM audio pushed by the caller, then muxes both into an
 * MPEG-4 file. The calls must come in order: setters, prepare (encoders, input surface, muxer),
 * start (starts the encoders and a thread that drains video output), writeAudioPacket on the
 * caller's thread (which also drains audio output), and finally release. Both drains meet in drain
 * under muxLock. Each encoder's format change adds its track, the muxer starts once the video
 * track and any audio track are added, and samples produced before that are copied into pending
 * lists and written when it starts. release signals end of stream, waits for the drain thread and
 * tears everything down.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.model.MediaCallbacks;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an mp4: video drawn into the encoder's input surface, PCM audio handed in packets, both
 * encoded (H.264, AAC) and muxed. The muxer starts once every track's format is known.
 */
public class MediaWriter {
    public static final String DEFAULT_ENCODER = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * When set, this gives each audio packet's time in place of the packet's own presentation
     * time.
     */
    public interface PtsProvider {
        long getPts();
    }

    /**
     * Timeout for each dequeue call, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;

    private String outputPath;
    private int width;
    private int height;
    private int frameRate;
    private int bitrate;
    private int keyFrameInterval;
    private int rotation;
    private String videoMime = DEFAULT_ENCODER;
    private int sampleRate;
    private int channels;
    private int audioBitrate;
    private int audioBufferSize;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private Surface inputSurface;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private PtsProvider ptsProvider;
    private MediaCallbacks.OnErrorListener errorListener;
    private Thread drainThread;
    private volatile boolean running;
    private final Object muxLock = new Object();
    /**
     * Last time given to the audio encoder; it keeps times strictly rising and is also the
     * end-of-stream time.
     */
    private long lastAudioPts = -1;
    /**
     * Set by drain when that encoder emits end of stream, so that a drain running after running
     * has cleared can stop waiting.
     */
    private volatile boolean videoEos;
    private volatile boolean audioEos;
    /**
     * Three parallel lists: entry i of each describes one sample held back before the muxer starts
     * (the copied data, its info, and whether it is video).
     */
    private final List<ByteBuffer> pendingData = new ArrayList<>();
    private final List<MediaCodec.BufferInfo> pendingInfo = new ArrayList<>();
    private final List<Boolean> pendingVideo = new ArrayList<>();

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setOnErrorListener(MediaCallbacks.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setPtsProvider(PtsProvider provider) {
        ptsProvider = provider;
    }

    public void setVideoParams(int width, int height, int frameRate, int bitrate, int keyFrameInterval,
                               int rotation, String encoder) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.keyFrameInterval = keyFrameInterval;
        this.rotation = rotation;
        this.videoMime = encoder == null ? DEFAULT_ENCODER : encoder;
    }

    /**
     * The AAC format uses only the sample rate and channel count; bitDepth is not kept.
     */
    public void setAudioParams(int sampleRate, int bitDepth, int channels, int bitrate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.audioBitrate = bitrate;
        this.audioBufferSize = bufferSize;
    }

    /** Creates the encoders and the muxer; false (and an error) when one can't be made. */
    public boolean prepare() {
        try {
            MediaFormat video = MediaFormat.createVideoFormat(videoMime, width, height);
            // Surface input means frames come only from what is drawn into getVideoInput, not from
            // byte buffers.
            video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            video.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            // A frame rate of 0 or less falls back to 30.
            video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate > 0 ? frameRate : 30);
            video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
            videoEncoder = MediaCodec.createEncoderByType(videoMime);
            videoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            // The audio encoder is made only with a positive rate and channel count; otherwise
            // audioEncoder stays null and the muxer starts with video alone.
            if (sampleRate > 0 && channels > 0) {
                MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
                audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audio.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
                // The input buffer size asked for is never below 8192 bytes.
                audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(audioBufferSize, 8192));
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Rotation is stored as an orientation hint in the file; the pixels are not turned.
            muxer.setOrientationHint(rotation);
            return true;
        } catch (Exception e) {
            // Errors go to the listener; anything created before the failure is left for release
            // to free.
            fail(e);
            return false;
        }
    }

    /** The surface the renderer draws the video into (after prepare). */
    public Surface getVideoInput() {
        return inputSurface;
    }

    public boolean start() {
        // prepare must have succeeded first.
        if (videoEncoder == null || muxer == null) {
            return false;
        }
        try {
            videoEncoder.start();
            if (audioEncoder != null) {
                audioEncoder.start();
            }
        } catch (Exception e) {
            fail(e);
            return false;
        }
        // running is set before the thread starts so that its loop runs at least once.
        running = true;
        drainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // While running, each drain call returns at the first try-again, so this loop
                // polls the video encoder every 10 ms timeout.
                while (running) {
                    drain(videoEncoder, info, true);
                }
                // After running clears, this last drain keeps polling until video end of stream
                // arrives or release has dropped the encoder.
                drain(videoEncoder, info, true);
            }
        }, "MediaWriter");
        drainThread.start();
        return true;
    }

    /** Encodes a packet of PCM; its time comes from the pts provider when there is one. */
    public void writeAudioPacket(FrameBuffer packet) {
        // Packets are ignored before start and once release has cleared running.
        if (audioEncoder == null || !running) {
            return;
        }
        ByteBuffer data = packet.getBuffer();
        int size = packet.getInfo().size;
        long pts = ptsProvider != null ? ptsProvider.getPts() : packet.getInfo().presentationTimeUs;
        // Keeps each packet's time above the last; for example, if the provider returns 1000
        // twice, the second packet gets 1001.
        if (pts <= lastAudioPts) {
            pts = lastAudioPts + 1;
        }
        lastAudioPts = pts;
        try {
            int offset = 0;
            // One packet may span several input buffers, and every chunk is queued with the same
            // time; for example, 10000 bytes into 8192-byte buffers go as 8192 then 1808.
            while (offset < size) {
                int in = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
                // With no free input buffer, audio output is drained to free one, and the loop
                // retries with no limit.
                if (in < 0) {
                    drain(audioEncoder, new MediaCodec.BufferInfo(), false);
                    continue;
                }
                ByteBuffer input = audioEncoder.getInputBuffer(in);
                int n = Math.min(size - offset, input.capacity());
                input.clear();
                // Position and limit pick out the chunk; the limit is reset after copying, but the
                // packet buffer's position is left at the chunk's end.
                data.position(offset);
                data.limit(offset + n);
                input.put(data);
                data.limit(data.capacity());
                audioEncoder.queueInputBuffer(in, 0, n, pts, 0);
                offset += n;
            }
            // Because running is true, this drain returns at the first try-again and does not wait
            // for more output.
            drain(audioEncoder, new MediaCodec.BufferInfo(), false);
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Moves encoded output into the muxer. The drain thread calls it for video and
     * writeAudioPacket or release call it for audio, so every muxer and pending-list access is
     * under muxLock.
     */
    private void drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean video) {
        if (codec == null) {
            return;
        }
        while (true) {
            int out;
            try {
                // An IllegalStateException, such as from an encoder that release has stopped, ends
                // draining.
                out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            } catch (IllegalStateException e) {
                return;
            }
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After running ends, waits for the end of stream, or until release drops the encoder.
                if (running || (video ? videoEos : audioEos) || codec != (video ? videoEncoder : audioEncoder)) {
                    return;
                }
                continue;
            }
            synchronized (muxLock) {
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (video) {
                        videoTrack = muxer.addTrack(codec.getOutputFormat());
                    } else {
                        audioTrack = muxer.addTrack(codec.getOutputFormat());
                    }
                    // The muxer starts only once the video track is added and there is either no
                    // audio encoder or its track is added too.
                    if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                        muxer.start();
                        muxerStarted = true;
                        // Held samples are written in the order they were produced, mixing both
                        // tracks.
                        for (int i = 0; i < pendingData.size(); i++) {
                            muxer.writeSampleData(pendingVideo.get(i) ? videoTrack : audioTrack,
                                    pendingData.get(i), pendingInfo.get(i));
                        }
                        pendingData.clear();
                        pendingInfo.clear();
                        pendingVideo.clear();
                    }
                } else if (out >= 0) {
                    ByteBuffer encoded = codec.getOutputBuffer(out);
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Codec-config and empty buffers are not written as samples.
                    if (encoded != null && info.size > 0 && !config) {
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        if (muxerStarted) {
                            muxer.writeSampleData(video ? videoTrack : audioTrack, encoded, info);
                        } else {
                            // A copy is needed because the encoder's output buffer goes back to
                            // the codec just below; the copy starts at offset 0.
                            ByteBuffer copy = ByteBuffer.allocate(info.size);
                            copy.put(encoded);
                            copy.flip();
                            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                            pendingData.add(copy);
                            pendingInfo.add(copyInfo);
                            pendingVideo.add(video);
                        }
                    }
                    // Every output buffer is returned, including skipped ones.
                    codec.releaseOutputBuffer(out, false);
                    // End of stream records its flag and ends this drain call.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (video) {
                            videoEos = true;
                        } else {
                            audioEos = true;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Errors are reported with code -1 and index 0.
     */
    private void fail(Exception e) {
        if (errorListener != null) {
            errorListener.onError(-1, 0, e.getMessage());
        }
    }

    /** Ends both streams, writes what is left and closes the file. */
    public void release() {
        // The end-of-stream and wait steps run only after a successful start.
        if (running) {
            try {
                // Video end of stream is signalled through the input surface.
                videoEncoder.signalEndOfInputStream();
            } catch (Exception ignored) {
            }
            boolean audioEnded = false;
            if (audioEncoder != null) {
                try {
                    // Audio end of stream needs a free input buffer within one timeout; without
                    // one, audio is neither ended nor drained here.
                    int in = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        // The end-of-stream time is the last audio time, or 0 if no packet was
                        // written.
                        audioEncoder.queueInputBuffer(in, 0, 0, Math.max(lastAudioPts, 0),
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        audioEnded = true;
                    }
                } catch (Exception ignored) {
                }
            }
            // Clearing running lets the drain thread's loop fall through to its final drain, which
            // waits for video end of stream.
            running = false;
            try {
                // Waits at most 2 s, and teardown goes on even if the thread has not finished.
                drainThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (audioEnded) {
                // With running false, this drain waits on this thread until audio end of stream.
                drain(audioEncoder, new MediaCodec.BufferInfo(), false);
            }
        }
        // Teardown holds muxLock so it never overlaps a drain that is writing to the muxer.
        synchronized (muxLock) {
            if (videoEncoder != null) {
                try {
                    videoEncoder.stop();
                } catch (Exception ignored) {
                }
                videoEncoder.release();
                videoEncoder = null;
            }
            if (audioEncoder != null) {
                try {
                    audioEncoder.stop();
                } catch (Exception ignored) {
                }
                audioEncoder.release();
                audioEncoder = null;
            }
            if (muxer != null) {
                try {
                    // The muxer is stopped only if it started; if no track format ever arrived, it
                    // is only released.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Exception ignored) {
                }
                muxer.release();
                muxer = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }
    }
}
