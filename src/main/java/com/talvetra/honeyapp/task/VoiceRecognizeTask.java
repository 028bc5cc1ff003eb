/*
 * Recognises the speech of one video on a background thread. doInBackground copies the video's
 * whole audio track into a temporary MP4 with copyAudio and finishes the muxer. It then passes the
 * file to recognize, which uploads it, waits for the upload result and then posts a synchronous
 * recognition request. AudioExtractTask reuses the two static helpers after joining several clips
 * into one file. Any exception, missing audio track or failed upload yields null, which
 * onPostExecute reports as onFailed; a cancelled task reports onCancelled instead.
 */
package com.talvetra.honeyapp.task;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import com.talvetra.honeyapp.api.AudioRecognizeGetRequest;
import com.talvetra.honeyapp.api.AudioSegmentUploader;
import com.talvetra.honeyapp.api.beans.AudioRecognizeGet;
import com.talvetra.honeyapp.api.request.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Recognises the speech of one video: its audio track is copied into an audio file, the file is
 * uploaded, and the server's recognition of the upload is fetched.
 */
public class VoiceRecognizeTask extends AsyncTask<Void, Void, AudioRecognizeGet> {

    public interface RecognizeCallback {
        void onSuccess(AudioRecognizeGet bean);

        void onFailed();

        void onCancelled();
    }

    private final String videoPath;
    private final RecognizeCallback callback;

    public VoiceRecognizeTask(String videoPath, RecognizeCallback callback) {
        this.videoPath = videoPath;
        this.callback = callback;
    }

    public void start(Void... params) {
        // The shared thread pool lets this task run alongside others instead of waiting on the
        // serial default executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected AudioRecognizeGet doInBackground(Void... params) {
        try {
            File audio = File.createTempFile("voice", ".m4a");
            try {
                MediaMuxer muxer = new MediaMuxer(audio.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                try {
                    int[] track = {-1};
                    // The range 0 to Long.MAX_VALUE with offset 0 copies every audio sample at its
                    // own time.
                    copyAudio(videoPath, 0, Long.MAX_VALUE, 0, muxer, track);
                    // A negative track means the video had no audio track and the muxer was never
                    // started, so stop is skipped.
                    if (track[0] < 0) {
                        return null;
                    }
                    muxer.stop();
                } finally {
                    // Released on every path; stop and release finish the file before recognize
                    // reads it.
                    muxer.release();
                }
                return recognize(audio);
            } finally {
                // The temporary file is deleted whether recognize returns or throws.
                audio.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(AudioRecognizeGet bean) {
        if (bean != null) {
            callback.onSuccess(bean);
        } else {
            callback.onFailed();
        }
    }

    @Override
    protected void onCancelled(AudioRecognizeGet bean) {
        // AsyncTask calls this instead of onPostExecute after the task is cancelled.
        callback.onCancelled();
    }

    /**
     * Copies the audio samples of [startUs, endUs) of a video into the muxer, shifted to begin at
     * offsetUs; the muxer's track is added (and the muxer started) on the first call, in track[0].
     * Returns the time just after the last sample written.
     */
    static long copyAudio(String videoPath, long startUs, long endUs, long offsetUs, MediaMuxer muxer, int[] track)
            throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int audioTrack = -1;
            MediaFormat format = null;
            // Picks the first track whose MIME type starts with "audio/"; the break leaves format
            // holding that track's format.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                    break;
                }
            }
            if (audioTrack < 0) {
                // A video without audio writes nothing and leaves the offset and the muxer as they
                // were.
                return offsetUs;
            }
            extractor.selectTrack(audioTrack);
            // Only the first call that finds audio adds a track and starts the muxer; later calls
            // write to that same track.
            if (track[0] < 0) {
                track[0] = muxer.addTrack(format);
                muxer.start();
            }
            // The seek lands on a sync sample near startUs, and the loop below skips any sample
            // before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The buffer fits the largest sample the format declares, or 256 KiB (262,144 bytes)
            // when the format declares none.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long last = offsetUs;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // A negative size marks the end of the data, and samples at or after endUs are
                // left out, so the range is half-open.
                if (info.size < 0 || time >= endUs) {
                    break;
                }
                if (time >= startUs) {
                    info.offset = 0;
                    // For startUs 2,000,000, a sample at 2,040,000 and offsetUs 5,000,000, the
                    // sample is written at 5,040,000.
                    info.presentationTimeUs = offsetUs + time - startUs;
                    // Only the key-frame bit of the extractor's flags is passed to the muxer.
                    info.flags = extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    muxer.writeSampleData(track[0], buffer, info);
                    last = info.presentationTimeUs;
                }
                extractor.advance();
            }
            // When nothing was written, offsetUs comes back unchanged.
            return last;
        } finally {
            // The extractor is released on every path, including a failed setDataSource.
            extractor.release();
        }
    }

    /** Uploads the audio file, then asks the server for the recognition of the upload. */
    static AudioRecognizeGet recognize(File audio) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the uploaded path back to this
        // method.
        final String[] uploaded = {null};
        // The latch blocks this background thread until either listener method counts it down.
        final CountDownLatch done = new CountDownLatch(1);
        new AudioSegmentUploader().upload(audio.getAbsolutePath(), new AudioSegmentUploader.UploadListener() {
            @Override
            public void onSuccess(String path) {
                uploaded[0] = path;
                done.countDown();
            }

            @Override
            public void onError(String msg) {
                done.countDown();
            }
        });
        done.await();
        // An upload error leaves the path null, so no recognition is requested.
        if (uploaded[0] == null) {
            return null;
        }
        ApiResponse<AudioRecognizeGet> response = new AudioRecognizeGetRequest(uploaded[0]).postSync();
        // The bean is returned only when the response reports success; otherwise the result is
        // null.
        return response.isSuccess() ? response.getBean() : null;
    }
}
