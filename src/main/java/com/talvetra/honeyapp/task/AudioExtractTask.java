/*
 * Recognises the speech of a list of clips on a background thread. doInBackground copies each
 * clip's cut audio into one temporary MP4 through VoiceRecognizeTask.copyAudio, laying the cuts
 * end to end, then passes the file to VoiceRecognizeTask.recognize. The clip keys taken in the
 * constructor let callers use matchesSegments to ask whether a new clip list would give the same
 * audio. The callback gets onSuccess or onError from onPostExecute, or onCancel when the task is
 * cancelled.
 */
package com.talvetra.honeyapp.task;

import android.media.MediaMuxer;
import android.os.AsyncTask;

import com.talvetra.honeyapp.api.beans.AudioRecognizeGet;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recognises the speech of an edited video: the audio of each clip's cut part is joined into one
 * audio file, which is uploaded and recognised as in VoiceRecognizeTask.
 */
public class AudioExtractTask extends AsyncTask<Void, Void, AudioRecognizeGet> {

    public interface AudioExtractCallback {
        void onSuccess(AudioRecognizeGet bean);

        void onError();

        void onCancel();
    }

    private final String taskId;
    private final List<VideoClip> clips;
    private final List<String> segments = new ArrayList<>();
    private final AudioExtractCallback callback;

    public AudioExtractTask(String taskId, List<VideoClip> clips, AudioExtractCallback callback) {
        this.taskId = taskId;
        this.clips = clips;
        this.callback = callback;
        // Keys are taken once here, so edits made to the clips afterwards make matchesSegments
        // report a difference.
        for (VideoClip clip : clips) {
            segments.add(segmentOf(clip));
        }
    }

    private static String segmentOf(VideoClip clip) {
        // The key joins the path, cut start and cut duration, so two clips match only if all three
        // agree.
        return clip.getVideoPath() + "|" + clip.getCutStartTime() + "|" + clip.getCutDuration();
    }

    /** Whether these clips cut the same parts of the same videos as the ones this task recognises. */
    public boolean matchesSegments(List<VideoClip> other) {
        if (other == null || other.size() != segments.size()) {
            return false;
        }
        for (int i = 0; i < other.size(); i++) {
            if (!segments.get(i).equals(segmentOf(other.get(i)))) {
                return false;
            }
        }
        return true;
    }

    public void executeTask(Void... params) {
        // The shared thread pool lets this task run alongside others instead of waiting on the
        // serial default executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected AudioRecognizeGet doInBackground(Void... params) {
        try {
            File audio = File.createTempFile("voice" + taskId, ".m4a");
            MediaMuxer muxer = null;
            try {
                muxer = new MediaMuxer(audio.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // A one-element array shared across the copyAudio calls: the first clip with audio
                // adds the track and starts the muxer, and later clips write to that track.
                int[] track = {-1};
                long offsetUs = 0;
                for (VideoClip clip : clips) {
                    if (isCancelled()) {
                        return null;
                    }
                    // Cut times are in milliseconds and the extractor works in microseconds.
                    long startUs = clip.getCutStartTime() * 1000;
                    long endUs = startUs + clip.getCutDuration() * 1000;
                    VoiceRecognizeTask.copyAudio(clip.getVideoPath(), startUs, endUs, offsetUs, muxer, track);
                    // The offset moves by the cut length, so with cuts of 3000 ms and 2000 ms the
                    // second clip's audio starts at 3,000,000 us.
                    offsetUs += clip.getCutDuration() * 1000;
                }
                // No clip had an audio track, so the muxer never started and nothing is
                // recognised.
                if (track[0] < 0) {
                    return null;
                }
                muxer.stop();
                return VoiceRecognizeTask.recognize(audio);
            } finally {
                if (muxer != null) {
                    muxer.release();
                }
                // The temporary file is deleted on every path, after recognition has read it.
                audio.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(AudioRecognizeGet bean) {
        // A null result from any failure, including a caught exception, is reported as onError.
        if (bean != null) {
            callback.onSuccess(bean);
        } else {
            callback.onError();
        }
    }

    @Override
    protected void onCancelled(AudioRecognizeGet bean) {
        callback.onCancel();
    }
}
