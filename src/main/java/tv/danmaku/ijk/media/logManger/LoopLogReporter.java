/*
 * Runs a periodic timer on its own HandlerThread that calls onRecord every mRecordInterval
 * milliseconds. onRecord calls the subclass's onReport once reportLogs reaches mReportCount
 * entries. start arms the timer; each tick reschedules itself while the reporter is enabled and
 * not stopped. stop cancels pending ticks, quits the thread and forces a final onReport on the
 * caller's thread. Because the thread is quit, a later start posts to a dead looper and no more
 * ticks run.
 */
package tv.danmaku.ijk.media.logManger;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

public abstract class LoopLogReporter {
	/**
	 * The single message code the handler acts on. Other codes are ignored.
	 */
	private static final int MSG_RECORD = 90;// 记录日志消息

	private static final String LOG_TAG = "LoopLogReporter";

	/* 定时记录日志时间间隔 */
	public static final int DEFAULT_RECORD_INTERVAL = 1000;
	/**
	 * Delay between ticks, in milliseconds, as passed to sendEmptyMessageDelayed.
	 */
	protected int mRecordInterval = DEFAULT_RECORD_INTERVAL;

	/* 最大值和最小值 */
	public static final int MAX_VALUE = 600;
	public static final int MIN_VALUE = 0;

	/* 默认上报日志数量 */
	public static final int DEFAULT_REPORT_COUNT = 30;
	/**
	 * Threshold checked by onRecord. With the default of 30, onReport runs once 30 or more entries
	 * are queued.
	 */
	private int mReportCount = DEFAULT_REPORT_COUNT;

	private boolean mEnable = true;// 是否启用
	/**
	 * Starts true, so isStart reports false until start is called.
	 */
	private boolean mStoped = true;// 是否暂停

	protected ArrayList<String> reportLogs = new ArrayList<String>();// 需要上报的日志

	HandlerThread mLogHT = null;

	public LoopLogReporter() {
		// getLooper below blocks until the started thread has prepared its looper, so the handler
		// is bound before the constructor returns.
		mLogHT = new HandlerThread("RecordingCmdHandle",
				Process.THREAD_PRIORITY_DISPLAY);
		mLogHT.start();
		Looper loopercmd = mLogHT.getLooper();
		mHandler = new LogHandler(loopercmd);
	}

	/**
	 * 启动记录日志
	 */
	public void start() {
		if (mEnable) {
			mStoped = false;
			// Clearing first keeps a repeated start from leaving two self-rescheduling tick
			// chains.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(MSG_RECORD, mRecordInterval);
		}
	}

	/**
	 * 停止自动记录日志
	 */
	public void stop() {
		mStoped = true;
		if (mEnable) {
			mHandler.removeCallbacksAndMessages(null);
			// Quitting ends the thread for good. onReport below then runs on the calling thread,
			// not the handler thread.
			mLogHT.quit();
			onReport();
		}
	}

	public boolean isStart() {
		return !mStoped;
	}

	public int getRecordInterval() {
		return mRecordInterval;
	}

	public void setRecordInterval(int recordInterval) {
		// Zero or negative values are ignored and the previous interval stays.
		if (recordInterval > 0) {
			mRecordInterval = recordInterval;
			Log.i(LOG_TAG, "looplogReporter mRecordInterval : "
					+ mRecordInterval);
		}
	}

	public void setReportCount(int reportCount) {
		if (reportCount > 0) {
			mReportCount = reportCount;
			Log.i(LOG_TAG, "looplogReporter mReportCount : " + mReportCount);
		}
	}

	public int getReportCount() {
		return mReportCount;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;

		// Dropping the pending tick ends the loop, because only a handled tick schedules the next
		// one.
		if (!enable)
			mHandler.removeMessages(MSG_RECORD);

		Log.i(LOG_TAG, "looplogReporter enable : " + enable);
	}

	public boolean getEnable() {
		return mEnable;
	}

	/**
	 * 记录日志，子类复写实现
	 */
	public void onRecord() {
		// Called on the handler thread at each tick. reportLogs is not cleared here.
		if (reportLogs != null && reportLogs.size() >= mReportCount) {
			onReport();
		}
	}

	/**
	 * 上报日志
	 */
	public abstract void onReport();

	private class LogHandler extends Handler {

		public LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mEnable) {
				switch (msg.what) {
				case MSG_RECORD:
					// Checked again because stop or setEnable may have changed state after the
					// message was queued.
					if (mEnable && !mStoped) {
						onRecord();
						// Removing before resending keeps at most one tick pending.
						removeMessages(MSG_RECORD);
						sendEmptyMessageDelayed(MSG_RECORD, mRecordInterval);
					}
					break;
				}
			}
		}
	}

	/**
	 * Assigned in the constructor and bound to the HandlerThread's looper.
	 */
	Handler mHandler = null;
};
