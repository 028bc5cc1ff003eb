/*
 * Turns the push-session statistics held by the base reporter (pushStats, connectionInfo,
 * deviceStats) into three kinds of log string: a watch snapshot, a periodic stats record and an
 * error record. Each one fills a model with key/value pairs and returns its toString. Most
 * counters in the stats record are reported as per-interval increments, so the previous cumulative
 * readings are kept in the last* fields. Each buildStatsLog call both reads and advances that
 * baseline, and resetCounters sets it back to zero after the base reporter's own reset. Missing
 * values are written as a single space, and counters as 0.
 */
package com.dorviria.pipline.stats;

import com.dorviria.pipline.api.record.MediaLogger;
import com.dorviria.pipline.api.record.ReporterCallback;
import com.dorviria.pipline.stats.model.ErrorModel;
import com.dorviria.pipline.stats.model.PlayerStatsModel;
import com.dorviria.pipline.stats.model.PushInfoModel;

public class StatsReporter extends BaseReporter implements ReporterCallback {

    public static final String VERSION_INIT = "0.0.1.0";
    public static final String VERSION_START = "0.0.1.1";
    public static final String VERSION_STOP = "0.0.1.2";

    /**
     * Fallback version written into the watch and error logs whenever pushStats fails isValid.
     */
    public static final String VERSION_UNKNOWN = "0.0.1.11";
    public static final String VERSION_ERROR = "0.0.1.12";
    public static final String VERSION_BITRATE = "0.0.1.13";

    /**
     * Cumulative readings from the previous buildStatsLog call, or zero after a reset; each stats
     * record reports the current reading minus these.
     */
    private long lastAudioEncoderSize;
    private long lastVideoEncoderSize;
    private long lastVideoEncoderPackets;
    private long lastRtmpSendSize;
    private long lastWriteByte;
    private long lastVideoPts;

    private long lastAudioFrameCapture;
    private long lastVideoFrameCapture;
    /**
     * Wall-clock time of the previous stats record, starting at construction or reset, used as the
     * elapsed-time base for AV_SYNC_OFFSET.
     */
    private long lastRecordTime;

    protected String stopEventName = "v2.pushLiveAidStop";

    public StatsReporter(String sid) {
        super(sid);

        // These overwrite the event names defined by the base reporter with the push-flow names;
        // lastRecordTime is then started so the first stats record measures from construction.
        watchEvent = "v2.pushLiveAidWatch";
        pullWatchEvent = "v2.pullWatch";
        startEvent = "v2.pushLiveAidStart";
        stopEvent = "v2.pushLiveAidStop";
        bitrateChangeEvent = "v2.pushBitrateChange";

        lastRecordTime = System.currentTimeMillis();
    }

    @Override
    public void resetCounters(MediaLogger logger) {
        super.resetCounters(logger);

        // The base reset runs first, then these baselines are zeroed, so the next stats record
        // reports the full cumulative totals as its increments.
        lastAudioFrameCapture = 0;
        lastVideoFrameCapture = 0;
        lastAudioEncoderSize = 0;
        lastVideoEncoderSize = 0;
        lastVideoEncoderPackets = 0;
        lastRtmpSendSize = 0;
        lastWriteByte = 0;
        lastVideoPts = 0;

        // Restarting the clock keeps the first AV offset after a reset from including time spent
        // before it.
        lastRecordTime = System.currentTimeMillis();
    }

    @Override
    protected String buildWatchLog() {
        // One-off snapshot of push configuration and connection timing. STATUS is always the
        // constant "0", a missing session id is written as "0 ", and other missing values as a
        // single space. The timestamp carries a trailing space, unlike the stats log.
        PushInfoModel bean = new PushInfoModel();
        bean.put(PushInfoModel.TIMESTAMP, System.currentTimeMillis() + " "); // 事件时间
        bean.put(PushInfoModel.VERSION, isValid(pushStats) ? pushStats.getVersion() : VERSION_UNKNOWN); // 版本号
        bean.put(PushInfoModel.PUSH_URL, isValid(pushStats) ? pushStats.getPushUrl() + "" : " ");
        bean.put(PushInfoModel.VIDEO_BITRATE, isValid(pushStats) ? pushStats.getVideoBitrate() + "" : " ");
        bean.put(PushInfoModel.AUDIO_BITRATE, isValid(pushStats) ? pushStats.getAudioBitrate() + "" : " ");
        bean.put(PushInfoModel.SERVER_IP, isValid(pushStats) ? pushStats.getServerIp() + "" : " ");
        bean.put(PushInfoModel.HOST, isValid(connectionInfo) ? connectionInfo.getHost() + "" : " ");
        bean.put(PushInfoModel.STATUS, "0");
        bean.put(PushInfoModel.SESSION_ID, isValid(pushStats) ? pushStats.getSessionId() : "0 ");
        bean.put(PushInfoModel.DNS_TIME, isValid(connectionInfo) ? connectionInfo.getDnsTime() + "" : " ");
        bean.put(PushInfoModel.CONNECT_TIME, isValid(connectionInfo) ? connectionInfo.getConnectTime() + "" : " ");
        return bean.toString();
    }

    @Override
    protected String buildStatsLog() {
        // 累计值
        long audioFrameCapture = isValid(pushStats) ? pushStats.getAudioFrameCapture() : 0;
        // All cumulative counters are read once up front, so the same values feed the increments
        // and become the new baseline at the end; an invalid pushStats reads as 0.
        long videoFrameCapture = isValid(pushStats) ? pushStats.getVideoFrameCapture() : 0;

        long audioEncoderSize = isValid(pushStats) ? pushStats.getAudioEncoderSizes() : 0;
        long videoEncoderSize = isValid(pushStats) ? pushStats.getVideoEncoderSize() : 0;
        long videoEncoderPackets = isValid(pushStats) ? pushStats.getVideoEncoderPackets() : 0;

        long rtmpSendSize = isValid(pushStats) ? pushStats.getRtmpSendSize() : 0;
        long writeByte = isValid(pushStats) ? pushStats.getWriteByte() : 0;
        long videoPts = isValid(pushStats) ? pushStats.getVideoPts() : 0;
        // Read once and used both for the elapsed-time term of the AV offset and as the next
        // baseline; the TIMESTAMP field below reads the clock separately.
        long recordTime = System.currentTimeMillis();

        PlayerStatsModel bean = new PlayerStatsModel();
        bean.put(PlayerStatsModel.TIMESTAMP, System.currentTimeMillis() + ""); // 事件时间

        // 音频采集帧数
        bean.put(PlayerStatsModel.AUDIO_FRAME_CAPTURE, (audioFrameCapture - lastAudioFrameCapture) + "");
        // 视频采集帧数
        bean.put(PlayerStatsModel.VIDEO_FRAME_CAPTURE, (videoFrameCapture - lastVideoFrameCapture) + "");
        // cpu使用率
        bean.put(PlayerStatsModel.CPU_USAGE, isValid(pushStats) ? pushStats.getCpuUsage() + "" : " ");
        // 音频编码
        bean.put(PlayerStatsModel.AUDIO_ENCODER_SIZE, (audioEncoderSize - lastAudioEncoderSize) + "");
        // 视频编码
        bean.put(PlayerStatsModel.VIDEO_ENCODER_SIZE, (videoEncoderSize - lastVideoEncoderSize) + "");
        // 编码包数
        bean.put(PlayerStatsModel.VIDEO_ENCODER_PACKETS, (videoEncoderPackets - lastVideoEncoderPackets) + "");

        // Rates, sizes and states from here on are written as current readings, not as increments.
        bean.put(PlayerStatsModel.ENCODE_FPS, isValid(pushStats) ? pushStats.getEncodeFps() + "" : " ");
        bean.put(PlayerStatsModel.TARGET_BITRATE, isValid(pushStats) ? pushStats.getTargetBitrate() + "" : " ");
        bean.put(PlayerStatsModel.REAL_BITRATE, isValid(pushStats) ? pushStats.getRealBitrate() + "" : " ");
        // 推流量
        bean.put(PlayerStatsModel.RTMP_SEND_SIZE, (rtmpSendSize - lastRtmpSendSize) + "");
        // 写入量
        bean.put(PlayerStatsModel.WRITE_BYTE, (writeByte - lastWriteByte) + "");
        bean.put(PlayerStatsModel.AUDIO_SEND_QUEUE_SIZE, isValid(pushStats) ? pushStats.getAudioSendQueueSize() + "" : " ");
        bean.put(PlayerStatsModel.VIDEO_PACKETS_SENT, isValid(pushStats) ? pushStats.getVideoPacketsSent() + "" : " ");
        bean.put(PlayerStatsModel.RESERVED, " ");
        bean.put(PlayerStatsModel.NETWORK_TYPE, isValid(connectionInfo) ? connectionInfo.getNetworkType() : " ");
        bean.put(PlayerStatsModel.PUSH_STATE, isValid(pushStats) ? pushStats.getPushState() + "" : " ");

        // 音视频同步情况
        // 视频pts增量 - 系统时间增量
        long lastStamp = videoPts == 0 ? 0 : videoPts - lastVideoPts - (recordTime - lastRecordTime);
        // Offset is the growth of video pts minus the wall-clock time elapsed since the previous
        // record. For example, pts 12000 after 10000 with 2100 elapsed gives -100. A current pts
        // of 0 forces 0.
        bean.put(PlayerStatsModel.AV_SYNC_OFFSET, lastStamp + "");
        // 缓冲区大小
        bean.put(PlayerStatsModel.BUFFER_SIZE, isValid(pushStats) ? pushStats.getBufferSize() + "" : " ");
        // 缓冲区最大值
        bean.put(PlayerStatsModel.MAX_BUFFER_SIZE, isValid(pushStats) ? pushStats.getMaxBufferSize() + "" : " ");

        // Device figures are checked against deviceStats on their own, so they can be present when
        // the push figures are not.
        bean.put(PlayerStatsModel.TOTAL_MEMORY, isValid(deviceStats) ? deviceStats.getTotalMemory() + "" : " ");
        bean.put(PlayerStatsModel.FREE_MEMORY, isValid(deviceStats) ? deviceStats.getFreeMemory() + "" : " ");
        bean.put(PlayerStatsModel.APP_MEMORY, isValid(deviceStats) ? deviceStats.getAppMemory() + "" : " ");
        bean.put(PlayerStatsModel.BATTERY_LEVEL, isValid(deviceStats) ? deviceStats.getBatteryLevel() + "" : " ");
        bean.put(PlayerStatsModel.BATTERY_TEMPERATURE, isValid(deviceStats) ? deviceStats.getBatteryTemperature() + "" : " ");
        bean.put(PlayerStatsModel.NETWORK_SPEED, isValid(deviceStats) ? deviceStats.getNetworkSpeed() + "" : " ");

        bean.put(PlayerStatsModel.VIDEO_QUEUE_DURATION, isValid(pushStats) ? pushStats.getVideoQueueDuration() + "" : " ");
        bean.put(PlayerStatsModel.AUDIO_QUEUE_DURATION, isValid(pushStats) ? pushStats.getAudioQueueDuration() + "" : " ");

        // 视频发送队列大小
        bean.put(PlayerStatsModel.VIDEO_SEND_QUEUE_SIZE, isValid(pushStats) ? pushStats.getVideoSendQueueSize() + "" : " ");
        // 发送音频包总数
        bean.put(PlayerStatsModel.AUDIO_PACKETS_SENT, isValid(pushStats) ? pushStats.getAudioPacketsSent() + "" : " ");

        // 视频采集帧率
        bean.put(PlayerStatsModel.VIDEO_CAPTURE_FPS, isValid(pushStats) ? pushStats.getVideoCaptureFps() + "" : " ");
        //视频渲染宽度
        bean.put(PlayerStatsModel.RENDER_WIDTH, isValid(pushStats) ? pushStats.getRenderWidth() + "" : " ");
        //视频渲染高度
        bean.put(PlayerStatsModel.RENDER_HEIGHT, isValid(pushStats) ? pushStats.getRenderHeight() + "" : " ");
        //视频编码宽度
        bean.put(PlayerStatsModel.ENCODE_WIDTH, isValid(pushStats) ? pushStats.getEncodeWidth() + "" : " ");
        //视频编码高度
        bean.put(PlayerStatsModel.ENCODE_HEIGHT, isValid(pushStats) ? pushStats.getEncodeHeight() + "" : " ");
        //画质等级，文字等级
        bean.put(PlayerStatsModel.QUALITY_LEVEL, isValid(pushStats) ? pushStats.getQualityLevel() + "" : " ");
        //编码成功率
        bean.put(PlayerStatsModel.ENCODE_SUCCESS_RATE, isValid(pushStats) ? pushStats.getEncodeSuccessRate() + "" : " ");
        //解码拓展
        bean.put(PlayerStatsModel.DECODE_EXTRA, isValid(pushStats) ? pushStats.getDecodeExtra() : " ");
        //接收帧率
        bean.put(PlayerStatsModel.RECEIVE_FPS, isValid(pushStats) ? pushStats.getReceiveFps() + "" : " ");
        //音频编码速度
        bean.put(PlayerStatsModel.AUDIO_ENCODE_SPEED, isValid(pushStats) ? pushStats.getAudioEncodeSpeed() + "" : " ");
        //视频编码速度
        bean.put(PlayerStatsModel.VIDEO_ENCODE_SPEED, isValid(pushStats) ? pushStats.getVideoEncodeSpeed() + "" : " ");

        // Baselines advance only after every field is written, so each record covers exactly the
        // interval since the previous call. For example, audio capture 500 after a stored 300
        // reports 200 and stores 500.
        lastAudioFrameCapture = audioFrameCapture;
        lastVideoFrameCapture = videoFrameCapture;

        lastAudioEncoderSize = audioEncoderSize;
        lastVideoEncoderSize = videoEncoderSize;
        lastVideoEncoderPackets = videoEncoderPackets;

        lastRtmpSendSize = rtmpSendSize;
        lastWriteByte = writeByte;
        lastVideoPts = videoPts;
        lastRecordTime = recordTime;

        return bean.toString();
    }

    @Override
    protected String buildErrorLog(int path) {
        ErrorModel bean = new ErrorModel();

        // Without pushStats the model is returned empty, even if connectionInfo holds an error
        // code. With it, the error code comes from connectionInfo, and the detail, version and
        // session id come from pushStats.
        if (pushStats != null) {
            bean.put(ErrorModel.TIMESTAMP, System.currentTimeMillis() + ""); // 事件时间
            bean.put(ErrorModel.ERROR_CODE, isValid(connectionInfo) ? connectionInfo.getErrorCode() + "" : " "); // 错误码
            bean.put(ErrorModel.ERROR_DETAIL, isValid(pushStats) ? pushStats.getErrorDetail() + "" : " ");
            bean.put(ErrorModel.VERSION, isValid(pushStats) ? pushStats.getVersion() : VERSION_UNKNOWN); // 版本号
            bean.put(ErrorModel.SESSION_ID, isValid(pushStats) ? pushStats.getSessionId() : " ");// sessionid
        }

        return bean.toString();
    }

    @Override
    public void onError(int what, int arg1, Object src) {

    }

    @Override
    public void onInfo(int type, int status, Object src) {

    }

    @Override
    public void onWarning(int type, int status, Object src) {

    }
}
