/*
 * Holds a process-wide singleton that forwards media event logs to one registered upload callback
 * and writes them to logcat. Callers pick a type from the LOG_TYPE_ constants and usually build
 * the body with makeLogItem. They then call reportLog or playbackReportLog, and only the type and
 * body reach the callback. release, or finalization, drops the callback. After that, reports are
 * only logged.
 */
package tv.danmaku.ijk.media.logManger;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

public class MediaReportLogManager {

	private static final String LOG_TAG = "MediaReportLogManager";

	public static final int MAX_RESTORE_CACHE_COUNT = 20;

	/** 直播状态上报 */

	public static final String PUBLISHER_TYPE_WL_MASTER = "confMaster";
	public static final String PUBLISHER_TYPE_WL_SLAVE = "confSlaver";
	public static final String PUBLISHER_TYPE_AGORA_SLAVE = "AgoraSlaver";
	public static final String PUBLISHER_TYPE_AGORA_MASTER = "AgoraMaster";
	public static final String PUBLISHER_TYPE_NON_CONF = "nonconf";

	/**
	 * These type strings are passed as the type argument of reportLog and playbackReportLog, and
	 * they reach the callback unchanged.
	 */
	public static final String LOG_TYPE_FAST_START = "v2.fastStart";
	public static final String LOG_TYPE_FAST_STOP = "v2.fastStop";
	public static final String LOG_TYPE_CONFERENCE_START = "v2.conferenceStart"; 
	public static final String LOG_TYPE_CONFERENCE_STOP	 = "v2.conferenceStop";
	public static final String LOG_TYPE_DROP_FRAME_START = "v2.dropFrameStart"; //丢帧开始
	public static final String LOG_TYPE_DROP_FRAME_STOP	 = "v2.dropFrameStop"; //丢帧停止
	public static final String LOG_TYPE_BUFFER_INIT_START= "v2.bufferInitStart";
	public static final String LOG_TYPE_BUFFER_INIT_STOP = "v2.bufferInitStop";
	public static final String LOG_TYPE_BUFFER_START = "v2.bufferStart";
	public static final String LOG_TYPE_BUFFER_STOP = "v2.bufferStop";
	public static final String LOG_TYPE_BIT_RATE_ADAPT_START = "v2.bitRateAdaptStart";
	public static final String LOG_TYPE_BIT_RATE_ADAPT_STOP = "v2.bitRateAdaptStop";


    /** 直播/录播上报 */
    /**推流*/
    public static final String LOG_TYPE_PUSH_START ="v2.pushStart";
    public static final String LOG_TYPE_PUSH_STOP = "v2.pushStop";
	public static final String LOG_TYPE_PUSH_AID_START ="v2.pushLiveAidStart";
	public static final String LOG_TYPE_PUSH_AID_STOP = "v2.pushLiveAidStop";
    public static final String LOG_TYPE_PUSH_BUFFER_START = "v2.pushBufferStart";
    public static final String LOG_TYPE_PUSH_BUFFER_STOP = "v2.pushBufferStop";
    public static final String LOG_TYPE_PUSH_WATCH = "v2.pushWatch";
	public static final String LOG_TYPE_PUSH_AID_WATCH = "v2.pushLiveAidWatch";
	public static final String LOG_TYPE_PUSH_FILTER = "v2.pushFilter";


	/**拉流*/
    public static final String LOG_TYPE_PULL_STOP = "v2.pullStop";
    public static final String LOG_TYPE_PULL_START = "v2.pullStart";
    
    public static final String LOG_TYPE_PULL_INIT = "v2.pullInit";

    public static final String LOG_TYPE_PULL_SEEK = "v2.pullSeek"; //seek
    public static final String LOG_TYPE_PULL_WATCH = "v2.pullWatch"; //拉流
    public static final String LOG_TYPE_PULL_DETECT = "v2.pullDetect";//拉流状态检测
    public static final String LOG_TYPE_PULL_STREAM_TO_CONF_SUCCESS = "";
    public static final String LOG_TYPE_PULL_STREAM_TO_CONF_FAIL = "";
    public static final String LOG_TYPE_PULL_PREPARED = "v2.pullPrepared"; //拉流
	
	

    
    /**
     * Serializable value holder that gathers every field of one report under a UUID. Its fields
     * are package-private and have no accessors.
     */
    public static class ReportLog implements Serializable {
    	
		UUID id;
		String type;
		String roomId;
		String sessionTime;
		String body;
		int provider;
		String publisherType;
		
		public ReportLog(UUID cid, String type, String roomId, String sessionTime, String body, int provider, String publisherType) {
			this.id = cid;
			this.type = type;
			this.roomId = roomId;
			this.sessionTime = sessionTime;
			this.body = body;
			this.provider = provider;
			this.publisherType = publisherType;
			
		}
		
	}
    
	private boolean mLogEventEnable = false;

	/**
	 * Joins the values with commas inside braces, using each value's string form and no quoting or
	 * escaping. For example, makeLogItem("a", 1, null) gives "{a,1,null}", and an empty or null
	 * array gives "{}".
	 */
	public String makeLogItem(Object... values) {

		StringBuilder result = new StringBuilder();
		result.append("{");
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				if (i != 0) {
					result.append(",");
				}

				result.append(values[i]);
			}
		}
		
		result.append("}");
		return result.toString();
	}

	LogUploadCallBack mLogUploadCallBack = null;

	/**
	 * Lazily creates the shared instance on the first call, under a class lock with a second null
	 * check, and runs init on it before it is returned.
	 */
	public static MediaReportLogManager getInstance() {
		if (sInstance == null) {
			synchronized (MediaReportLogManager.class) {
				if (sInstance == null) {
					sInstance = new MediaReportLogManager();
					sInstance.init();
				}
			}
		}

		return sInstance;
	}

	/**
	 * Replaces any earlier callback. Passing null stops uploads, though logging continues.
	 */
	public void updataLogUploadCallBack(LogUploadCallBack callback) {
		mLogUploadCallBack = callback;
	}

	/**
	 * Logs all fields but forwards only type and body. roomId, sessionTime and provider reach
	 * logcat only.
	 */
	public void playbackReportLog(String type, String roomId,
			String sessionTime, String body, int provider) {
		Log.d(LOG_TAG, "reportLog, type:" + type + ", roomId:" + roomId
				+ ", sessionTime:" + sessionTime + ", provider:" + provider
				+ ", body:" + body);
		
		if (null != mLogUploadCallBack) {
			mLogUploadCallBack.LogUpload(type, body);
		}
	}

	/**
	 * nonconf 表示非会议直播
	 * @param type 日志类型
	 * @param roomId 会议id
	 */
	public void reportLog(String type, String roomId, String sessionTime,
			String body, int provider, String publisherType) { 

		// Upload happens before the logcat line. publisherType is neither forwarded nor logged.
		if(null != mLogUploadCallBack){
			mLogUploadCallBack.LogUpload(type, body);
		}

		Log.d(LOG_TAG, "reportLog, type:" + type + ", roomId:" + roomId
				+ ", sessionTime:" + sessionTime + ", provider:" + provider
				+ ", body:" + body);
 
	}


	public void init() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

	}



	/**
	 * A start of 0 means the start was never recorded, so the result is 0. Negative spans clamp to
	 * 0: end 1500 with start 1000 gives 500, while end 900 gives 0.
	 */
	public static long calcDuration(long end, long start) {
		return start != 0 ? Math.max(0, end - start) : 0;
	}

	public void setLogEventEnable(boolean enable) {
		mLogEventEnable = enable;
	}

	static MediaReportLogManager sInstance;

	static private String MEDIA_REPORT_CACHE = "MEDIA_REPORT_CACHE";

	/**
	 * Receives only the type and body of each report.
	 */
	public static interface LogUploadCallBack {
		void LogUpload(String type,String body);
	}

	/**
	 * Later reports still go to logcat but no longer reach any uploader.
	 */
	public void release(){
		mLogUploadCallBack = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Drops the callback reference when the instance is finalized, as release does.
		mLogUploadCallBack = null;
	}
}
