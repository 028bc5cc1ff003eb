/*
 * Turns an audio file into one loudness value per 1024-sample frame. create checks that the file
 * exists and then runs decode. decode pairs a MediaExtractor, which feeds compressed samples into
 * a MediaCodec decoder, with a loop that drains the decoded PCM into GainCollector. The collector
 * carries its partial frame across output buffers, so frames need not line up with decoder
 * buffers. finish closes the last partial frame and trims the array to size. Sample rate and
 * channel count come from the track and are updated when the decoder reports a new output format.
 */
package com.talvetra.honeyapp.gui.views.musicview.wave.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The loudness of a music file, frame by frame, for the music waveform: the file's first audio track
 * is decoded to 16-bit PCM and each frame of SAMPLES_PER_FRAME samples (channels mixed) gets the
 * root mean square of its samples as its gain.
 */
public class SoundFile {

    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Wait of 10 ms for a free input or a ready output buffer; a timeout just sends the loop round
     * again.
     */
    private static final long TIMEOUT_US = 10000;

    /** Told how far decoding has come (0..1); false stops it. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private int sampleRate;
    private int channels;
    private int[] frameGains = new int[0];

    private SoundFile() {
    }

    /** Decodes the file; null when it holds no audio track or decoding was stopped. */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // A missing file throws rather than returning null, so callers can tell it apart from a
        // file with no audio or a stopped decode.
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        return soundFile.decode(path, listener) ? soundFile : null;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    private boolean decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is selected, and the
            // extractor reads only that track.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                return false;
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // Clamped to at least 1, so the mixing loop divides by, and steps through, a positive
            // count.
            channels = Math.max(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            // Without a duration there is no fraction to report, so the listener is never called.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            GainCollector gains = new GainCollector(channels);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // readSampleData returns a negative size at the end of the track. An empty
                        // buffer flagged end of stream tells the decoder to flush, and no more
                        // input is queued after it.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long timeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(inIndex, 0, size, timeUs, 0);
                            extractor.advance();
                            // Progress is the time of the sample just queued over the track
                            // duration, e.g. 30 s into 120 s gives 0.25. A false answer returns
                            // early: finally still releases the codec and extractor, and create
                            // returns null.
                            if (listener != null && durationUs > 0 && !listener.reportProgress(timeUs / (double) durationUs)) {
                                return false;
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    // Reads only the valid region from offset to offset plus size. slice makes a
                    // view that starts at that offset, and asShortBuffer reads it in little-endian
                    // order as 16-bit samples.
                    if (out != null && info.size > 0) {
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        gains.add(out.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
                    }
                    // Each dequeued output buffer goes back to the codec, even an empty one, or
                    // the decoder runs out of buffers and stalls.
                    codec.releaseOutputBuffer(outIndex, false);
                    // End of stream can be flagged on a buffer that also carries data, so that
                    // data is added before the loop stops.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The collector mixes with the new channel count from the next buffer on.
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = Math.max(1, outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    gains.channels = channels;
                }
            }
            frameGains = gains.finish();
            return true;
        } finally {
            // Runs the same way on success, on a stopped decode and on an exception.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /** Mixes the channels of each sample and keeps the root mean square of every full frame. */
    private static final class GainCollector {
        /**
         * Not final, so decode can change it after a format change.
         */
        int channels;
        /**
         * Starts with room for 256 frames and doubles when full, e.g. to 512 on the 257th frame.
         */
        private int[] gains = new int[256];
        private int count;
        private double sumSquares;
        private int samplesInFrame;

        GainCollector(int channels) {
            this.channels = channels;
        }

        void add(ShortBuffer pcm) {
            // Reads whole sample groups only. Fewer than channels shorts left at the end of a
            // buffer are skipped, not carried into the next buffer.
            while (pcm.remaining() >= channels) {
                int mixed = 0;
                for (int c = 0; c < channels; c++) {
                    mixed += pcm.get();
                }
                // Example: stereo samples 1000 and -200 mix to 400.
                double sample = mixed / (double) channels;
                sumSquares += sample * sample;
                if (++samplesInFrame == SAMPLES_PER_FRAME) {
                    closeFrame();
                }
            }
        }

        private void closeFrame() {
            if (count == gains.length) {
                int[] grown = new int[count * 2];
                System.arraycopy(gains, 0, grown, 0, count);
                gains = grown;
            }
            // Root mean square of the frame, e.g. a frame of samples that are all ±1000 gives
            // 1000. The int cast drops the fraction.
            gains[count++] = (int) Math.sqrt(sumSquares / samplesInFrame);
            sumSquares = 0;
            samplesInFrame = 0;
        }

        int[] finish() {
            // A trailing partial frame is averaged over its own count, so a 100-sample tail is
            // divided by 100, not 1024.
            if (samplesInFrame > 0) {
                closeFrame();
            }
            // Trimmed to exactly count entries, so getNumFrames equals the number of frames
            // produced.
            int[] result = new int[count];
            System.arraycopy(gains, 0, result, 0, count);
            return result;
        }
    }
}
