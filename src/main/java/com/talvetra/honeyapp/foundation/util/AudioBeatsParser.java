/*
 * Finds beat points and waveform data in an audio file with AudioOnsetDetectionProcessor and
 * reports progress through AudioProcessListener. parseMusic and parseMusicAuto call onStart on the
 * caller's thread, then queue processAudio on a single-thread executor, so the setup of each job
 * runs one at a time in the order it was submitted. The static audioProcessor field holds the
 * processor of the newest job, so a forced start or stopAudioProcessing can cancel it. Non-empty
 * beat lists are cached by path, duration and pat flag, so a repeated request gets them back
 * without decoding again.
 */
package com.talvetra.honeyapp.foundation.util;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.talvetra.honeyapp.kit.VideoDurationReader;
import com.talvetra.moment.mediautils.AudioOnsetDetectionProcessor;
import com.talvetra.moment.render.FrameData;
import com.talvetra.moment.render.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioBeatsParser {
    private static final String TAG = "AudioBeatsParser";

    /**
     * This is the processor of the latest job. Each callback compares it with its own processor
     * and clears it only when they match, so a newer job's processor is never dropped.
     */
    private static AudioOnsetDetectionProcessor audioProcessor;
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Keys look like "/a.mp3|15000|true". Only non-empty beat lists are stored, and nothing in
     * this class removes entries.
     */
    private static ConcurrentHashMap<String, BeatResultHolder> resultCache = new ConcurrentHashMap<>();

    public interface WaveUpdateCallback {
        void onWaveReady(List<Size> wavePoints);

        void onWaveFinished();
    }

    /**
     * Order of calls: onStart, then onDecodeStart, then wave updates and one of onBeatsReady,
     * onNoBeats or onError, and onFinish last.
     */
    public interface AudioProcessListener {
        /**
         * 开始解析
         */
        void onStart();

        /**
         * 开始解码音频
         */
        void onDecodeStart();

        /**
         * AudioOnSetProcessor的解析结果ready
         *
         * @param beats 节奏点
         */
        void onBeatsReady(List<FrameData> beats);

        /**
         * beat为空
         */
        void onNoBeats();

        /**
         * 解析错误的回调
         *
         * @param errCode: 错误码
         * @param msg:     错误信息
         */
        void onError(int errCode, String msg);

        /**
         * 解析完成回调
         */
        void onFinish();

        /**
         * 波形数据更新
         *
         * @param wavePoints 波形点
         */
        void onWaveUpdate(List<Size> wavePoints);

    }

    /**
     * Detects beats with pat on and no waveform. musicDuration is in milliseconds, the same unit
     * getMusicDuration returns.
     */
    public static void parseMusic(String path, AudioProcessListener audioProcessListener, long musicDuration, boolean forceStart) {
        audioProcessListener.onStart();
        // The cancel runs right away on the calling thread, before the new job is queued.
        if (forceStart && audioProcessor != null) {
            audioProcessor.cancel();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processAudio(path, audioProcessListener, musicDuration, false, true);
            }
        });
    }

    /**
     * Calls processAudio with wave on and pat off, which takes the PCM branch, so the duration
     * from VideoDurationReader times 1000 is passed but not used there.
     */
    public static void parseMusicAuto(String path, AudioProcessListener audioProcessListener, boolean forceStart) {
        audioProcessListener.onStart();
        if (forceStart && audioProcessor != null) {
            audioProcessor.cancel();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processAudio(path, audioProcessListener, VideoDurationReader.getVideoDuration(path) * 1000L, true, false);
            }
        });
    }

    public static void stopAudioProcessing() {
        // The cancel is queued on the executor, so it runs after every job queued before it has
        // had processAudio run, and it reaches the processor that job installed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (audioProcessor != null) {
                    audioProcessor.cancel();
                }
            }
        });
    }


    /**
     * With wave on and pat off, decodes the file to PCM. Every other combination runs beat
     * detection, with the cache checked first. Results arrive later through the processor's
     * listeners. This method only starts the work.
     */
    public static void processAudio(final String path, final AudioProcessListener audioProcessListener, long musicDuration, boolean wave, boolean pat) {
        try {
            if (wave && !pat) {
                Log.e("AudioBeatsParser", "audioProcessListener: pcm ---- 0");
                //回调开始解析PCM数据
                audioProcessListener.onDecodeStart();
                final AudioOnsetDetectionProcessor processor = new AudioOnsetDetectionProcessor();
                // Publishing the processor lets a forced start or stopAudioProcessing cancel this
                // decode.
                audioProcessor = processor;
                audioProcessor.setPcmFinishListener(new AudioOnsetDetectionProcessor.PcmFinishListener() {
                    @Override
                    public void onPcmFinish(long size) {
                        // If the field was cleared in the meantime, this callback skips the
                        // release and onFinish.
                        if (audioProcessor != null) {
                            Log.e("AudioBeatsParser", "audioProcessListener: pcm audio decode && write pcm finish, data size=" + size);
                            //销毁使用后的音频解析器
                            processor.releasePcmDecoder();
                            audioProcessListener.onFinish();
                            if (audioProcessor == processor) {
                                audioProcessor = null;
                            }
                        }
                    }
                });
                String outputFile = "/storage/emulated/0/honey/music/output.pcm";

                int sampleSpeed = 100;
                // If startPcmDecode returns false, the listener gets onError with code 0 and then
                // onFinish. If it returns true, completion comes later through onPcmFinish.
                if (!audioProcessor.startPcmDecode(path, outputFile, sampleSpeed)) {
                    Log.e("AudioBeatsParser", "audioProcessListener pcm --- 4");
                    audioProcessListener.onError(0, "prepare failed, path is " + path);
                    //回调解析结束
                    audioProcessListener.onFinish();
                }

            } else {
                //开始回调解析音乐的文件
                Log.e("AudioBeatsParser", "audioProcessListener step ---- 0");
                audioProcessListener.onDecodeStart();
                //音乐原始时长
                long originalDuration = getMusicDuration(path);
                // The key is built before any work, so the finish listener caches under the same
                // key the lookup used.
                final String cacheKey = path + "|" + musicDuration + "|" + pat;
                BeatResultHolder result = resultCache.get(cacheKey);
                //取出缓存数据
                if (result != null && result.getBeats() != null && result.getBeats().size() > 0) {
                    Log.e("AudioBeatsParser", "audioProcessListener step --- 1");
                    audioProcessListener.onBeatsReady(result.getBeats());
                    //回调解析结束
                    audioProcessListener.onFinish();
                } else {
                    //初始化音乐回调的处理类
                    Log.e("AudioBeatsParser", "prepare: new AudioOnSetDetectionProcessor()");
                    final AudioOnsetDetectionProcessor processor = new AudioOnsetDetectionProcessor();
                    audioProcessor = processor;

                    //取音乐开始节点
                    long start = 0L;
                    // With pat on, a track longer than musicDuration is read from its middle. For
                    // example, original 60000 and musicDuration 20000 give start 30000 - 10000 =
                    // 20000, and the second range argument is min(20000, 60000) - 1 = 19999. With
                    // pat off, start stays 0.
                    if (pat) {
                        if (originalDuration <= musicDuration) {
                            start = 0L;
                        } else {
                            //从音乐中间截取
                            start = originalDuration / 2L - musicDuration / 2L;
                        }
                    }
                    //这次音乐的开始解析时间
                    audioProcessor.setDetectRange(start, Math.min(musicDuration, originalDuration) - 1);
                    audioProcessor.setWaveEnabled(wave, true, 100, 1, 5000);
                    audioProcessor.setPatEnabled(pat);
                    //需要波形时注册波形更新回调
                    if (wave) {
                        // Each update copies only the width of every wave point into new Size
                        // objects, so listeners get a fresh list apart from the processor's own.
                        // The timing log measures how long the listener call takes.
                        audioProcessor.setWaveUpdateListener(new AudioOnsetDetectionProcessor.WaveUpdateListener() {
                            @Override
                            public void onWaveUpdate() {
                                if (audioProcessor != null) {
                                    List<Size> actionListWave = processor.getWaveActions();
                                    List<Size> listWave = new ArrayList<>();
                                    if (listWave != null && actionListWave.size() > 0) {
                                        for (int i = 0; i < actionListWave.size(); i++) {
                                            Size actionWave = new Size();
                                            if (actionWave != null) {
                                                actionWave.width = actionListWave.get(i).width;
                                                listWave.add(actionWave);
                                            }
                                        }
                                        long testTimeonGetWave = System.currentTimeMillis();
                                        audioProcessListener.onWaveUpdate(listWave);
                                        Log.e("AudioBeatsParser", "mSpeed--onUpdateWave: wave size=" + actionListWave.size() + " testTimeonGetWave=" + (System.currentTimeMillis() - testTimeonGetWave));
                                    }
                                }
                            }
                        });
                    }
                    //设置音乐解析完成之后的回调
                    audioProcessor.setFinishListener(new AudioOnsetDetectionProcessor.FinishListener() {
                        @Override
                        public void onProcessDone() {
                            if (audioProcessor != null) {
                                List<Size> actionListWave = processor.getWaveActions();
                                Log.e("AudioBeatsParser", "audioProcessListener: wave size=" + actionListWave.size());
                                List<Size> listWave = new ArrayList<>();
                                if (listWave != null && actionListWave.size() > 0) {
                                    for (int i = 0; i < actionListWave.size(); i++) {
                                        Size actionWave = new Size();
                                        if (actionWave != null) {
                                            actionWave.width = actionListWave.get(i).width;
                                            listWave.add(actionWave);
                                        }
                                    }
                                    audioProcessListener.onWaveUpdate(listWave);
                                    Log.e("AudioBeatsParser", "onUpdateWave: wave size=" + actionListWave.size());
                                }
                                List<FrameData> actionList = processor.getBeatActions();
                                Log.e("AudioBeatsParser", "audioProcessListener: beat size=" + actionList.size());
                                BeatResultHolder resultHolder = new BeatResultHolder();
                                resultHolder.setBeats(actionList);
                                if (actionList != null && !actionList.isEmpty()) {
                                    resultCache.put(cacheKey, resultHolder);
                                    Log.e("AudioBeatsParser", "audioProcessListener step --- 2");
                                    audioProcessListener.onBeatsReady(actionList);
                                } else {
                                    Log.e("AudioBeatsParser", "audioProcessListener step --- 3");
                                    audioProcessListener.onNoBeats();
                                }
                                audioProcessListener.onFinish();
                                if (audioProcessor == processor) {
                                    audioProcessor = null;
                                }
                            }
                        }
                    });
                    //注册回调成功开始循环解析音乐
                    if (!audioProcessor.prepareAudio(path)) {
                        Log.e("AudioBeatsParser", "audioProcessListener step --- 4");
                        audioProcessListener.onError(0, "prepare failed, path is " + path);
                        //回调解析结束
                        audioProcessListener.onFinish();
                    }
                }

            }
        } catch (final Exception e) {
            // Any exception thrown during setup is reported with code 0 and its message, which may
            // be null, and then onFinish.
            audioProcessListener.onError(0, e.getMessage());
            Log.e("AudioBeatsParser", "audioProcessListener step --- 5");
            audioProcessListener.onFinish();
        }
    }

    /**
     * 读取音乐文件的时长
     *
     * @param mUri 音乐文件路径
     * @return 音乐文件的时长
     */
    public static long getMusicDuration(String mUri) {
        // The duration comes from the file's metadata in milliseconds.
        long duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                mmr.setDataSource(mUri);
                String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(value);
            }
        } catch (final Exception ex) {
            Log.e(TAG, "get duration fail mUri = " + mUri, ex);
        } finally {
            try {
                // release runs whether the read worked or not.
                mmr.release();
            } catch (IOException ignored) {
                // release() declares IOException from API 29 on
            }
        }
        // One is taken off the duration, so 180000 becomes 179999. A null path or a failed read
        // leaves 0 and returns -1.
        return duration - 1;
    }

    /**
     * setBeats keeps the list reference it is given, so the cached list is the same object passed
     * to onBeatsReady, and a listener that changes it also changes the cache.
     */
    public static class BeatResultHolder {
        private List<FrameData> beats;

        public List<FrameData> getBeats() {
            return beats;
        }

        public void setBeats(List<FrameData> actionList) {
            this.beats = actionList;
        }
    }
}
