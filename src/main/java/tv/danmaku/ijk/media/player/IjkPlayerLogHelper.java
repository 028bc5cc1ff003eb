/*
 * Turns playback events and periodic player statistics into text log items and passes them to the
 * shared MediaReportLogManager singleton, tagged with room id, session time and provider. Most
 * event methods build one item that carries the current time. Paired calls such as the buffer
 * start and stop methods also carry the time elapsed since the matching start. A LoopLogReporter
 * subclass samples cumulative player counters, keeps the per-interval deltas and sends the batch
 * as one "v2.pullWatch" report; startPullWatch and stopPullWatch drive it. Statistics are read
 * only from an IjkMediaPlayer and fall back to zero otherwise, and release() stops sampling and
 * drops the player, context and network helper.
 */
package tv.danmaku.ijk.media.player;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.core.glcore.util.DebugLog;

import tv.danmaku.ijk.media.logManger.LoopLogReporter;
import tv.danmaku.ijk.media.logManger.MediaReportLogManager;
import tv.danmaku.ijk.media.logManger.NetUtil;

public class IjkPlayerLogHelper {
    private IMediaPlayer mMediaPlayer = null;

    private static final String TAG = "IjkPlayerLogHelper";
    private String mRoomID;
    private String mSessionTime;
    private int mProvider;
    private int mInterval;
    private int mCount;

    private long mBufferInitTime;
    private long mBufferlingTime;
    private long pulllStartTime;

    /**
     * Gate fields: each holds the last state its method set, so repeated calls in that state are
     * ignored; the initial PULLNULL lets the first call of any kind through.
     */
    private logStatus mLogWatchStatus = logStatus.PULLNULL;
    private logStatus mLogPullStatus = logStatus.PULLNULL;
    private logStatus mLogBufferlingStatus = logStatus.PULLNULL;
    private logStatus mLogPullDetectStatus = logStatus.PULLNULL;

    Context mContext = null;
    private NetUtil mNetUtil = null;

    public enum logStatus {
        PULLNULL,
        PULLINIT,
        STARTWATCH,
        STOPWATCH,
        PULLDETECT,
        PULLSTART,
        PULLSTOP,
        PULLBUFFERSTART,
        PULLBUFFERSTOP
    }

    /**
     * The interval and count go straight to the loop reporter as its record interval and report
     * count. The upload callback is handed to the process-wide manager, not stored on this
     * instance.
     */
    public IjkPlayerLogHelper(Context cxt, IMediaPlayer MediaPlayer, int interval, int count,
            MediaReportLogManager.LogUploadCallBack cb) {
        mMediaPlayer = MediaPlayer;
        mInterval = interval;
        mCount = count;
        // mLoopLogReporter is created by a field initializer, so it already exists when the
        // constructor body configures it.
        mLoopLogReporter.setEnable(true);
        mLoopLogReporter.setRecordInterval(mInterval);
        mLoopLogReporter.setReportCount(mCount);
        mContext = cxt;
        MediaReportLogManager.getInstance().updataLogUploadCallBack(cb);
        mNetUtil = new NetUtil(mContext);
    }

    /**
     * Each statistic getter in this class forwards to the IjkMediaPlayer counter, or returns 0
     * when the player has been released or is another IMediaPlayer implementation. Callers
     * therefore never get an exception from these reads, but they cannot tell a real zero from a
     * value that was not available.
     */
    private float getVideoOutputFrames() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getVideoOutputFrames();

        return 0;

    }

    private float getVideoDecodeFrames() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getVideoDecodeFrames();

        return 0;

    }

    private float getConnetTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getConnetTimes();

        return 0;

    }
    private float getFirstVRenderTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstVRenderTimes();

        return 0;

    }
    private float getFirstARenderTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstARenderTimes();

        return 0;

    }
    private float getFirstAPacketTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstAPacketTimes();

        return 0;

    }
    private float getFirstVPacketTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstVPacketTimes();

        return 0;

    }
    private float getFirstIFrameTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstIFrameTimes();

        return 0;

    }
    private float getFirstAFrameTimes() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getFirstAFrameTimes();

        return 0;

    }
    private long getAudioDecoderSize() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getAudioDecoderSize();

        return 0;

    }
    private long getAudioRenderSize() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getAudioRenderSize();

        return 0;

    }
    private long getVideoCachedDuration() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getVideoCachedDuration();

        return 0;

    }
    private long getAudioCachedDuration() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getAudioCachedDuration();

        return 0;

    }
    //视频数据包大小
    private long getVideoReadSize() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getVideoReadSize();

        return 0;

    }

    private long getMetaSystemTime() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getMetaSystemTime();

        return 0;

    }
    //音频数据包大小
    private long getAudioReadSize() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getAudioReadSize();

        return 0;

    }

    private long getReadByte() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getReadByte();

        return 0;

    }

    private long getStreamCount() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getStreamCount();

        return 0;

    }

    private long getDelayTime() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getDelayTime();

        return 0;

    }

    private float getAudioSampleRate() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) return ((IjkMediaPlayer)mMediaPlayer).getAudioSampleRate();

        return 0;

    }

    /**
     * Stores the start time that logBufferInitStop subtracts from. Calling stop without an earlier
     * start measures from 0, so the duration becomes the full epoch milliseconds.
     */
    public void logBufferInitStart() {
        mBufferInitTime = System.currentTimeMillis();
        String log = MediaReportLogManager.getInstance().makeLogItem(
                mBufferInitTime);
        MediaReportLogManager.getInstance().playbackReportLog("v2.bufferInitStart",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * The item is (now, now minus init start); for example, a start at 10,000 ms and a stop at
     * 10,750 ms give a duration of 750.
     */
    public void logBufferInitStop() {
        long time = System.currentTimeMillis();
        String log = MediaReportLogManager.getInstance().makeLogItem(
                time,
                time - mBufferInitTime);
        MediaReportLogManager.getInstance().playbackReportLog("v2.bufferInitStop",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * Records when the stall began and how much video was buffered at that moment; logBufferStop
     * reuses the same timestamp.
     */
    public void logBufferStart() {
        mBufferlingTime = System.currentTimeMillis();
        String log = MediaReportLogManager.getInstance().makeLogItem(
                mBufferlingTime,
                getVideoCachedDuration());
        MediaReportLogManager.getInstance().playbackReportLog("v2.bufferStart",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * Reports the stall's start time instead of now, followed by its length and the current video
     * cache: a start at 2,000 and a stop at 2,300 give (2000, 300, cache). A repeated start
     * overwrites mBufferlingTime, so only the latest start is measured.
     */
    public void logBufferStop() {
        long time = System.currentTimeMillis();
        String log = MediaReportLogManager.getInstance().makeLogItem(
                mBufferlingTime,
                time - mBufferlingTime,
                getVideoCachedDuration());
        MediaReportLogManager.getInstance().playbackReportLog("v2.bufferStop",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * The fast and drop-frame methods log only a timestamp and keep no pairing state, unlike the
     * buffer methods.
     */
    public void logFastStart() {
        String log = MediaReportLogManager.getInstance().makeLogItem(
                System.currentTimeMillis());
        MediaReportLogManager.getInstance().playbackReportLog("v2.fastStart",
                mRoomID, mSessionTime, log, mProvider);
    }

    public void logFastStop() {
        String log = MediaReportLogManager.getInstance().makeLogItem(
                System.currentTimeMillis());
        MediaReportLogManager.getInstance().playbackReportLog("v2.fastStop",
                mRoomID, mSessionTime, log, mProvider);
    }

    public void logDropFrameStart() {
        String log = MediaReportLogManager.getInstance().makeLogItem(
                System.currentTimeMillis());
        MediaReportLogManager.getInstance().playbackReportLog("v2.dropFrameStart",
                mRoomID, mSessionTime, log, mProvider);
    }

    public void logDropFrameStop() {
        String log = MediaReportLogManager.getInstance().makeLogItem(
                System.currentTimeMillis());
        MediaReportLogManager.getInstance().playbackReportLog("v2.dropFrameStop",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * A second call while already watching does not start the reporter again.
     */
    public void startPullWatch() {
        if (mLogWatchStatus != logStatus.STARTWATCH) {
            mLoopLogReporter.start();
            mLogWatchStatus = logStatus.STARTWATCH;
        }
    }

    /**
     * Because the initial state is PULLNULL, the first call here still reaches
     * mLoopLogReporter.stop() even if watching never started.
     */
    public void stopPullWatch() {
        if (mLogWatchStatus != logStatus.STOPWATCH) {
            mLoopLogReporter.stop();
            mLogWatchStatus = logStatus.STOPWATCH;
        }
    }

    /**
     * Stops sampling before the player is cleared. After that, every statistic getter returns 0
     * and onReport stops sending. The manager released here is the shared singleton, not state
     * that belongs to this helper.
     */
    public void release() {
        stopPullWatch();

        MediaReportLogManager.getInstance().release();
        if (mNetUtil != null) {
            mNetUtil.release();
            mNetUtil = null;
        }
        mContext = null;
        mMediaPlayer = null;

    }

    /**
     * Sent through reportLog with the "nonconf" tag instead of playbackReportLog. A null or empty
     * url is logged as "0", so the field is never blank.
     */
    public void logPullInit(String url) {
        MediaReportLogManager.getInstance().reportLog(
                "v2.pullInit",
                mRoomID,
                mSessionTime,
                MediaReportLogManager.getInstance().makeLogItem(
                        System.currentTimeMillis(), TextUtils.isEmpty(url) ? "0":url),
                mProvider, "nonconf");
    }

    //获取拉流探测状态
    public pullDetect[] getPullDetectStatus() {
        // Returns null once release() has cleared the player; both detect loggers treat null as an
        // empty list.
        if (mMediaPlayer != null)
            return ((IjkMediaPlayer)mMediaPlayer).getPullDetectStatus();

        return null;
    }

    /**
     * Logged only on the first call after construction or after logPullStop; repeat calls while in
     * PULLSTART are dropped. The stored start time feeds the duration in logPullStop. The method
     * dereferences mNetUtil and mMediaPlayer, so it must run before release(). The network label
     * is "wifi" when NetUtil reports Wi-Fi and "other" otherwise.
     */
    public void logPullStart(String url) {
        if (mLogPullStatus != logStatus.PULLSTART) {
            pulllStartTime = System.currentTimeMillis();
            String protocol = "other";
            if (mNetUtil.isWifi()) {
                protocol = "wifi";
            }
            String log = MediaReportLogManager.getInstance().makeLogItem(
                    System.currentTimeMillis(),
                    mMediaPlayer.getServerIpAddr(),
                    protocol,
                    getMetaSystemTime(),
                    getConnetTimes(),
                    getFirstVPacketTimes(),
                    getFirstAPacketTimes(),
                    getFirstIFrameTimes(),
                    getFirstAFrameTimes(),
                    getFirstVRenderTimes(),
                    getFirstARenderTimes(),
                    getStreamCount(),
                    url);
            MediaReportLogManager.getInstance().playbackReportLog("v2.pullStart",
                    mRoomID,
                    mSessionTime,
                    log,
                    mProvider);
            mLogPullStatus = logStatus.PULLSTART;
        }
    }

    public void logPullPrepared() {
        String log = MediaReportLogManager.getInstance().makeLogItem(
                System.currentTimeMillis(), getReadByte());
        MediaReportLogManager.getInstance().playbackReportLog("v2.pullPrepared",
                mRoomID, mSessionTime, log, mProvider);
    }

    /**
     * Uses the same gate as logPullStart: it logs once per start and re-arms logPullStart. The
     * duration runs from the last recorded pull start; if no start was recorded, pulllStartTime is
     * still 0. msg is logged exactly as given.
     */
    public void logPullStop(int msg, String url) {
        if (mLogPullStatus != logStatus.PULLSTOP) {
            String log = MediaReportLogManager.getInstance().makeLogItem(
                    System.currentTimeMillis(),
                    msg,
                    MediaReportLogManager.calcDuration(System.currentTimeMillis(), pulllStartTime),
                    mMediaPlayer.getServerIpAddr(),
                    url);
            MediaReportLogManager.getInstance().playbackReportLog("v2.pullStop",
                    mRoomID, mSessionTime, log, mProvider);
            mLogPullStatus = logStatus.PULLSTOP;

        }
    }

    /**
     * Builds one item per detect entry and joins them with no separator added here. Unlike
     * logPullDetect it is not gated, so every call sends a report, and a null or empty detect list
     * still sends "v2.pullSeek" with an empty body. The first-I-frame time is the player-wide
     * value, repeated in every entry.
     */
    public void logPullSeek() {
        //pull Detect
        pullDetect[] detects = getPullDetectStatus();
        StringBuilder detectBuild = new StringBuilder();
        if (detects != null) {
            for (pullDetect detect : detects) {
                detectBuild.append(
                        MediaReportLogManager.getInstance().makeLogItem(
                                detect.timestamp,
                                detect.unixErrno,
                                detect.dnsTime,
                                detect.tcpConnectTime,
                                detect.httpTime,
                                detect.httpResponseCode,
                                detect.firstPacketTime,
                                getFirstIFrameTimes(),
                                detect.url,
                                detect.cdnIp,
                                detect.ffmpegErrno));
            }
        }
        MediaReportLogManager.getInstance().playbackReportLog("v2.pullSeek",
                mRoomID, mSessionTime, detectBuild.toString(), mProvider);
    }

    /**
     * Sends the same payload as logPullSeek, but at most once per helper, because nothing in this
     * class sets mLogPullDetectStatus back.
     */
    public void logPullDetect() {
        if (mLogPullDetectStatus != logStatus.PULLDETECT) {
            //pull Detect
            pullDetect[] detects = getPullDetectStatus();
            StringBuilder detectBuild = new StringBuilder();
            if (detects != null) {
                for (pullDetect detect : detects) {
                    detectBuild.append(
                            MediaReportLogManager.getInstance().makeLogItem(
                                    detect.timestamp,
                                    detect.unixErrno,
                                    detect.dnsTime,
                                    detect.tcpConnectTime,
                                    detect.httpTime,
                                    detect.httpResponseCode,
                                    detect.firstPacketTime,
                                    getFirstIFrameTimes(),
                                    detect.url,
                                    detect.cdnIp,
                                    detect.ffmpegErrno));
                }
            }
            MediaReportLogManager.getInstance().playbackReportLog("v2.pullDetect",
                    mRoomID, mSessionTime, detectBuild.toString(), mProvider);
            mLogPullDetectStatus = logStatus.PULLDETECT;

        }
    }

    /**
     * The last* fields hold the cumulative counter values from the previous onRecord, so each
     * record reports the growth over one interval.
     */
    protected LoopLogReporter mLoopLogReporter = new LoopLogReporter() {
        long lastReadByte;
        long lastVideoReadSize;
        long lastAudioReadSize;
        float lastVideoDecodeFrames;
        long lastAudioDecoderSize;
        float lastVideoOutputFrames;
        long lastAudioRenderSize;
        @Override
        public void onRecord() {
            // All counters are read before the item is built, so the deltas and the new baselines
            // come from the same snapshot.
            long curReadByte = getReadByte();
            long curVideoReadSize = getVideoReadSize();
            long curAudioReadSize = getAudioReadSize();
            float curVideoDecodeFrames = getVideoDecodeFrames();
            long curAudioDecoderSize = getAudioDecoderSize();
            float curVideoOutputFrames = getVideoOutputFrames();
            long curAudioRenderSize = getAudioRenderSize();
            // Counters are reported as deltas: for example, read bytes of 50,000 and then 65,000
            // give 15,000. The cached durations, delay and sample rate are absolute current
            // values, and available memory is in megabytes.
            String logItem = MediaReportLogManager.getInstance().makeLogItem(
                    System.currentTimeMillis(),
                    curReadByte - lastReadByte,
                    curVideoReadSize - lastVideoReadSize,
                    curAudioReadSize - lastAudioReadSize,
                    getVideoCachedDuration(),
                    getAudioCachedDuration(),
                    curVideoDecodeFrames - lastVideoDecodeFrames,
                    curAudioDecoderSize - lastAudioDecoderSize,
                    curVideoOutputFrames - lastVideoOutputFrames,
                    curAudioRenderSize - lastAudioRenderSize,
                    0,
                    getAvailMemory(),
                    0,
                    0,
                    0,
                    getDelayTime(),
                    getAudioSampleRate());
            DebugLog.log(TAG, "onRecord:" + logItem);
            reportLogs.add(logItem);
            // Baselines move forward only after the item is stored, so the next sample measures
            // from this one.
            lastReadByte = curReadByte;
            lastVideoReadSize = curVideoReadSize;
            lastAudioReadSize = curAudioReadSize;
            lastVideoDecodeFrames = curVideoDecodeFrames;
            lastAudioDecoderSize = curAudioDecoderSize;
            lastVideoOutputFrames = curVideoOutputFrames;
            lastAudioRenderSize = curAudioRenderSize;
            super.onRecord();
        }

        @Override
        public void onReport() {
            // Skips when nothing is buffered or the player has been released; in the second case
            // the buffered items stay in reportLogs. The list is cleared before reportLog is
            // called so that items are not resent. All items are joined into one "v2.pullWatch"
            // body with an empty tag.
            if (reportLogs.size() != 0 && mMediaPlayer != null) {
                StringBuilder reportItems = new StringBuilder();
                for (int i = 0; i < reportLogs.size(); i++) {
                    reportItems.append(reportLogs.get(i));
                }
                reportLogs.clear();
                MediaReportLogManager.getInstance().reportLog(
                        "v2.pullWatch",
                        mRoomID,
                        mSessionTime,
                        reportItems.toString(),
                        mProvider, "");
            }
        }

        // Baselines are zeroed after super.stop, so the first sample after a restart reports the
        // full cumulative counters instead of a delta.
        @Override
        public void stop() {
            super.stop();

            lastReadByte = 0;
            lastVideoReadSize = 0;
            lastAudioReadSize = 0;
            lastVideoDecodeFrames = 0;
            lastAudioDecoderSize = 0;
            lastVideoOutputFrames = 0;
            lastAudioRenderSize = 0;
        }


    };

    /**
     * Returns available system memory in megabytes; for example, 1,610,612,736 bytes divided by
     * 1,048,576 gives 1536.
     */
    private long getAvailMemory() {
        long availMem = 0;
        // Any Throwable here, including a null context after release(), yields 0 instead of
        // failing the sample.
        try {
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availMem = memoryInfo.availMem / (1024 * 1024);
        } catch (Throwable ignored) {
        }
        return availMem;

    }

}
