/*
 * open, or prepare, must succeed before start, which returns at once without an extractor. start
 * runs decodeLoop on a new thread: it feeds compressed samples from the extractor into a
 * MediaCodec, keeps the output blocks whose times fall in the range, and passes each one to
 * deliver. With no listener, deliver converts the block and appends it to a queue that readData
 * drains. The queue, head, headOffset and queuedBytes are guarded by lock, and both sides call
 * notifyAll so a producer waiting for room wakes up. release stops and joins the thread, frees the
 * extractor and flushes the queue.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

/**
 * Decodes the audio track of a file to 16-bit PCM on its own thread, within a range of the file.
 * A frame listener gets every decoded block (then onFinished); without one, the PCM is queued in
 * the output format set with setAudioFormat and read with readData, looping over the range when
 * asked to.
 */
public class AudioDecoder {
    public interface FrameListener {
        void onFrameAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onFinished();
    }

    /**
     * deliver waits while queuedBytes is above this value but checks before adding, so one block
     * can push past it. With 1,048,000 bytes queued, a 4096-byte block is still added, giving
     * 1,052,096.
     */
    private static final int MAX_QUEUED_BYTES = 1 << 20;

    private MediaExtractor extractor;
    private MediaFormat format;
    private String path;
    private int sampleRate;
    private int channels;
    /**
     * Nothing assigns this, so it stays 16 whatever setAudioFormat is given.
     */
    private int sampleBits = 16;
    private long durationUs;
    private long rangeStartMs;
    /**
     * Any negative length means decode to the end of the file; decodeLoop turns it into an end of
     * Long.MAX_VALUE.
     */
    private long rangeLengthMs = -1;
    private boolean looping;
    private int outSampleRate;
    private int outChannels;
    private FrameListener listener;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private final Object lock = new Object();
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    /**
     * head is the block readData is part way through, and headOffset is the next unread byte in
     * it. queuedBytes counts the unread bytes in head and the queue together.
     */
    private byte[] head;
    private int headOffset;
    private int queuedBytes;

    public void setDecodeRange(long startMs, long lengthMs) {
        setRange(startMs, lengthMs);
    }

    /** Decodes from startMs for lengthMs (negative: to the end). */
    public void setRange(long startMs, long lengthMs) {
        // A negative start is clamped but the length is kept. For example, setRange(-500, 2000)
        // gives a start of 0 and an end of 2,000,000 µs.
        rangeStartMs = Math.max(0, startMs);
        rangeLengthMs = lengthMs;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** The PCM format readData gives: sample rate and channels (bits are always 16). */
    public void setAudioFormat(int sampleRate, int channels, int bitsPerSample) {
        // bitsPerSample is ignored. A zero or negative rate or channel count makes convert use the
        // decoder's own value.
        outSampleRate = sampleRate;
        outChannels = channels;
    }

    public boolean prepare(String path) {
        return open(path);
    }

    /** Opens the file's first audio track; false when it has none or can't be read. */
    public boolean open(String path) {
        // Stops any thread still decoding an earlier file and drops its queued PCM before the
        // extractor is replaced.
        release();
        this.path = path;
        format = null;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
        } catch (Exception e) {
            // A setDataSource or track error is handled like a file with no audio track: the
            // extractor is released below.
            format = null;
        }
        if (format == null) {
            extractor.release();
            extractor = null;
            return false;
        }
        // These are the defaults when a key is missing: 44100 Hz, 2 channels and a duration of 0.
        sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
        channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
        durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        return true;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (extractor == null) {
            return;
        }
        // paused is cleared before the running check, so calling start on a running but paused
        // decoder resumes it.
        paused = false;
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeLoop();
            }
        }, "AudioDecoder");
        thread.start();
    }

    public void pause() {
        // The thread keeps running; decodeLoop polls this flag every 10 ms without touching the
        // codec.
        paused = true;
    }

    /** Drops the queued PCM. */
    public void flush() {
        synchronized (lock) {
            queue.clear();
            head = null;
            queuedBytes = 0;
            // Wakes a deliver call waiting for room. The codec position is not reset, so decoding
            // carries on from where it was.
            lock.notifyAll();
        }
    }

    /**
     * Fills len bytes of out from position 0 with queued PCM, silence where none is ready, and
     * leaves out at position 0.
     */
    public void readData(ByteBuffer out, int len) {
        // Copies block after block until len bytes are filled or the queue is empty. The rest of
        // dst stays zero, which is silence. With len 4096 and 1000 bytes queued, 1000 bytes are
        // copied and 3096 stay zero.
        byte[] dst = new byte[len];
        int filled = 0;
        synchronized (lock) {
            while (filled < len) {
                if (head == null) {
                    head = queue.poll();
                    headOffset = 0;
                    if (head == null) {
                        break;
                    }
                }
                int n = Math.min(len - filled, head.length - headOffset);
                System.arraycopy(head, headOffset, dst, filled, n);
                filled += n;
                headOffset += n;
                queuedBytes -= n;
                if (headOffset >= head.length) {
                    head = null;
                }
            }
            // Frees room in the queue, so a producer blocked in deliver can add its block.
            lock.notifyAll();
        }
        out.position(0);
        // When out is smaller than len, only capacity bytes are written.
        out.put(dst, 0, Math.min(len, out.capacity()));
        out.position(0);
    }

    private void decodeLoop() {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // This is the range end in microseconds: a start of 1000 ms and a length of 2000 ms
            // give 3,000,000. The seek goes to the sync sample at or before the start, so earlier
            // output is dropped below.
            long endUs = rangeLengthMs < 0 ? Long.MAX_VALUE : (rangeStartMs + rangeLengthMs) * 1000;
            extractor.seekTo(rangeStartMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (running) {
                if (paused) {
                    Thread.sleep(10);
                    continue;
                }
                if (!inputDone) {
                    // Both dequeue calls wait at most 10 ms, so the loop checks running and paused
                    // often.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // Running out of samples, or a sample past the range end, sends
                        // end-of-stream, after which no more input is queued.
                        if (size < 0 || time > endUs) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    ByteBuffer pcm = codec.getOutputBuffer(out);
                    // Empty blocks and blocks outside the range are skipped, but the buffer is
                    // still released so the codec can reuse it.
                    if (pcm != null && info.size > 0 && info.presentationTimeUs >= rangeStartMs * 1000
                            && info.presentationTimeUs <= endUs) {
                        byte[] bytes = new byte[info.size];
                        pcm.position(info.offset);
                        pcm.get(bytes);
                        deliver(bytes, info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if (eos) {
                        // Looping applies only in queue mode. With a listener, end-of-stream ends
                        // the loop and onFinished follows. codec.flush and the seek restart input
                        // at the range start.
                        if (looping && listener == null && running) {
                            codec.flush();
                            extractor.seekTo(rangeStartMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            inputDone = false;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A file the codec can't take ends the decoding; what was decoded stays.
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            // Clearing running lets a later start launch a new thread. onFinished runs on the
            // decoder thread, after an exception too.
            running = false;
            FrameListener l = listener;
            if (l != null) {
                l.onFinished();
            }
        }
    }

    /**
     * Runs on the decoder thread. The listener gets its own BufferInfo with offset 0, because
     * bytes starts at the block's first byte.
     */
    private void deliver(byte[] bytes, MediaCodec.BufferInfo info) throws InterruptedException {
        FrameListener l = listener;
        if (l != null) {
            MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
            copy.set(0, bytes.length, info.presentationTimeUs, info.flags);
            l.onFrameAvailable(ByteBuffer.wrap(bytes), copy);
            return;
        }
        byte[] converted = convert(bytes);
        synchronized (lock) {
            // The wait ends once running is false, so release is not held up by a full queue.
            while (running && queuedBytes > MAX_QUEUED_BYTES) {
                lock.wait(50);
            }
            queue.add(converted);
            queuedBytes += converted.length;
        }
    }

    /** 16-bit PCM in the decoder's rate and channels to the output's (nearest sample). */
    private byte[] convert(byte[] in) {
        // inFrames is the byte count divided by 2 × channels. For example, 4096 bytes of 44100 Hz
        // stereo are 1024 frames. Converted to 22050 Hz mono this gives 512 frames, and output
        // frame i reads source frame 2i.
        int outRate = outSampleRate > 0 ? outSampleRate : sampleRate;
        int outCh = outChannels > 0 ? outChannels : channels;
        if (outRate == sampleRate && outCh == channels) {
            return in;
        }
        ByteBuffer src = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        int inFrames = in.length / (2 * channels);
        int outFrames = (int) ((long) inFrames * outRate / sampleRate);
        ByteBuffer dst = ByteBuffer.allocate(outFrames * 2 * outCh).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            int f = (int) ((long) i * sampleRate / outRate);
            for (int c = 0; c < outCh; c++) {
                int sum = 0;
                // Reducing channels writes the average of all input channels to every output
                // channel. Adding channels copies channel c, or the last input channel when c is
                // past it.
                if (outCh < channels) {
                    for (int k = 0; k < channels; k++) {
                        sum += src.getShort((f * channels + k) * 2);
                    }
                    sum /= channels;
                } else {
                    sum = src.getShort((f * channels + Math.min(c, channels - 1)) * 2);
                }
                dst.putShort((short) sum);
            }
        }
        return dst.array();
    }

    /**
     * running is cleared under the same monitor as start, so a start cannot slip in and reuse the
     * old thread.
     */
    public void release() {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        // There is no join when release is called from the decoder thread itself, for example from
        // onFinished, which would otherwise wait on itself. The join is also capped at 500 ms.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        flush();
    }
}
