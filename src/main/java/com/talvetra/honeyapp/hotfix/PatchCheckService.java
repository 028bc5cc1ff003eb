/*
 * Runs one hotfix pass per start as a state machine. The check step asks the server for a patch
 * index, and the reply leads to download, signature verify and Tinker install, to clearing an
 * installed patch, or straight back to idle. Every transition goes through the synchronized
 * switchState, which sets mState and starts that step's work; reaching idle stops the service.
 * Checks are throttled by a random period measured from lastFlushTime, which is kept in
 * AppPreferences. The parsed result and the downloaded file are held in fields shared across
 * steps, and the install outcome comes back as a broadcast from PatchResultService.
 */
package com.talvetra.honeyapp.hotfix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.DownloadPatchIndexRequest;
import com.talvetra.honeyapp.api.beans.DownloadPatchIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.download.DownloadListener2;
import com.talvetra.honeyapp.foundation.download.DownloadManager2;
import com.talvetra.honeyapp.foundation.download.DownloadTask;
import com.talvetra.honeyapp.foundation.util.LocalBroadcastHelper;
import com.talvetra.honeyapp.foundation.util.task.TaskExecutor;
import com.talvetra.honeyapp.hotfix.tinker.util.TinkerUtils;
import com.talvetra.honeyapp.hotfix.util.PatchRecords;
import com.talvetra.honeyapp.hotfix.util.ScreenOffMonitor;
import com.talvetra.honeyapp.hotfix.util.Sha1Utils;
import com.talvetra.honeyapp.hotfix.util.SignatureUtils;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

public class PatchCheckService extends Service
{

	/**
	 * Each step's work is started by switchState, and only idle may move to check.
	 */
	public static enum PatchState
	{
		idle, // 空闲
		check, // 检查是否有补丁包
		download, // 下载补丁包
		verify, // 验证补丁包
		patch, // 打补丁
		clean; // 清除补丁
	}

	// 最少1分钟
	private static final int MIN = 60 * 1000;

	// 最大1小时
	private static final int MAX = 60 * 60 * 1000;

	/**
	 * Picked once per class load, in the range 60000..3599999 ms. nextInt gives 0..3599999, the
	 * modulo by 3540001 folds 3540000 and above down to 0..59999, and MIN is added; for example, a
	 * draw of 3550000 gives 9999 + 60000 = 69999 ms.
	 */
	private static final long CHECK_PATCH_PERIOD = new Random().nextInt(MAX) % ((MAX - MIN) + 1) + MIN;

	/**
	 * Preference key for the time of the last parsed check, read in onCreate and written in
	 * onResult.
	 */
	private static final String PATCH_LIMIT_TIME = "PATCH_LIMIT_TIME";

	/**
	 * Public key handed to SignatureUtils.verify to check the downloaded patch's signature.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVl7RSe3IiaSjhyCQzxZLbsBv4OAogEQMYz/FR28eFkNStxFCWn4H063ava2518kuTqh+KCqTwB+5ZAGhnwjUGiM1kgLsMFHwczyxeqYLUYQ1/nZMYuRax5NHUOcryueKu4Q00oHpDca5LPFZUFrL0KVPsgygrMs2S3K3a9nvZQwIDAQAB";

	/**
	 * Epoch millis of the last check. Because it stays zero until loaded and the period is under
	 * an hour, a first-ever check always passes the throttle.
	 */
	private long lastFlushTime = 0;

	private ApplyPatchResultReceiver applyPatchResultReceiver;

	TaggedLogger        log  = new TaggedLogger("PatchService");
	private PatchCheckResult patchCheckResult;
	private PatchCheckTask   patchCheckTask;
	/**
	 * Volatile so that onStartCommand and onTaskFinish can read it outside the switchState lock.
	 */
	private volatile PatchState mState = PatchState.idle;

	@Override
	public void onCreate()
	{
		super.onCreate();
		log.debug("onCreate");
		if (applyPatchResultReceiver == null) {
			applyPatchResultReceiver = new ApplyPatchResultReceiver(this);
		}
		// Must be registered before any install starts, because this receiver's broadcast is what
		// returns the patch state to idle.
		LocalBroadcastHelper.registerReceiverForActions(this, applyPatchResultReceiver, ApplyPatchResultReceiver.ACTION_APPLY_PATCH_RESULT);
		lastFlushTime = AppPreferences.getLong(PATCH_LIMIT_TIME, lastFlushTime);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		log.debug("onStartCommand");
		// 避免重复启动服务
		if (PatchState.idle == mState) {
			// A start that arrives in any other state returns without touching the pass that is
			// already running.
			switchState(PatchState.check);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(final Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		log.debug("onDestroy");

		// Cancels the PatchCheckTask, which was queued under this same hashCode tag.
		TaskExecutor.cancelByTag(hashCode());

		if (applyPatchResultReceiver != null) {
			LocalBroadcastHelper.unregisterReceiver(this, applyPatchResultReceiver);
		}
	}

	private void startCheckNewPacth()
	{
		// 检测间隔内只检测一次
		if (System.currentTimeMillis() - lastFlushTime > CHECK_PATCH_PERIOD) {
			// A request error ends in idle; on success the index is handed to PatchCheckTask for
			// parsing and dispatch.
			new DownloadPatchIndexRequest().holdBy(null).post(new ApiCallback<DownloadPatchIndex>()
			{

				@Override
				public void onSuccess(final DownloadPatchIndex bean)
				{
					super.onSuccess(bean);
					if (patchCheckTask == null) {
						// Built once per service instance and reused on later successes.
						patchCheckTask = new PatchCheckTask(bean);
					}
					TaskExecutor.execute(1, PatchCheckService.this.hashCode(), patchCheckTask);
				}

				@Override
				public void onError(final int ec, final String em)
				{
					switchState(PatchState.idle);
				}
			});
		} else {
			// Example: with a period of 600000 ms and the last check 300000 ms ago, this branch
			// runs and the service stops without sending a request.
			switchState(PatchState.idle);
		}
	}

	private void downloadPatch(PatchInfo patchInfo)
	{
		log.debug("downloadPatch : patchInfo=" + (patchInfo == null ? null : patchInfo.toString()));

		// The name encodes both versions; for example, base 120 and patch 3 give patch_120_3 in
		// the patch directory.
		final File savePath = new File(StorageDirs.getPatchDir(), "patch_" + patchInfo.baseVersion + "_" + patchInfo.patchVersion);

		DownloadTask downloadTask = new DownloadTask(patchInfo.hashCode() + "", patchInfo.patchUrl, savePath);

		// The callback holds the service weakly and drives the next state: verify on success, idle
		// on cancel or failure.
		DownloadManager2.getInstance().start(downloadTask, new DownloadCallback(this));
	}

	private void verifyPatch(File patchFile, String patchSign, String publicKey)
	{
		log.debug("verifyPatch : patch_file=" + (patchFile == null ? null : patchFile.getAbsolutePath()) + ", patch_sign=" + patchSign);

		if (patchFile == null || !patchFile.exists()) {
			HashMap<String, String> attrs = new HashMap<>();
			if (patchFile == null) {
				attrs.put("err", "patchFile==null");
			} else if (!patchFile.exists()) {
				attrs.put("err", "patchFile not exist");
			}
			PatchLogger.log(PatchLogger.PatchEvents.FILE_INVALID, attrs);
		}

		// The signature is checked against the file's SHA-1 string, not its raw bytes; an empty
		// hash leaves verified false.
		String sha1 = Sha1Utils.getFileSha1(patchFile);
		boolean verified = false;
		if (!TextUtils.isEmpty(sha1)) {
			try {
				verified = SignatureUtils.verify(sha1, patchSign, publicKey, "UTF-8");
			} catch (Exception e) {
				// An exception from verify is reported and then counts as a failed signature.
				TaggedLogger.getDefault().error(e);
				Crashlytics.logException(e);
			}
		}
		log.debug("verify patch result : " + verified);

		if (verified) {
			PatchLogger.log(PatchLogger.PatchEvents.VERIFY_SIGN_SUCCESS, null);
			switchState(PatchState.patch);
		} else {
			PatchLogger.log(PatchLogger.PatchEvents.VERIFY_SIGN_FAILED, null);
			switchState(PatchState.idle);
		}
	}

	private void cleanPatch(int baseVersion, int patchVersion)
	{
		log.debug("cleanPatch : baseVersion=" + baseVersion + ", patchVersion=" + patchVersion);
		// Clearing happens only when the running app matches both versions the server named;
		// otherwise nothing is cleared.
		if (DeviceInfoUtil.getVersionCode() == baseVersion && DeviceInfoUtil.getAppBuildNumber() == patchVersion) {
			//判断应该后台还是立刻重启应用
			if (TinkerUtils.isBackground()) {
				//当前是在后台，直接重启app进程
				log.debug("it is in background, just restart process");
				try {
					TinkerInstaller.cleanPatch(this);
					DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(ResetProcessReceiver.ACTION_RESET_PROCESS));
				} catch (Exception e) {
					TaggedLogger.getDefault().error(e);
					Crashlytics.logException(e);
				}
			} else {
				//等待屏幕关闭，再重启应用
				log.debug("wait screen to restart process");
				ScreenOffMonitor restartHelper = new ScreenOffMonitor(getApplicationContext(), new ScreenOffCleaner());
			}
		}
		// Returns to idle straight away, even while a screen-off clean is still pending.
		switchState(PatchState.idle);
	}

	//屏幕关闭后清除补丁并重启应用
	static class ScreenOffCleaner implements ScreenOffMonitor.Callback
	{

		/**
		 * Uses only the application context, so this callback holds no reference to the service.
		 */
		@Override
		public void onScreenOff()
		{
			TaggedLogger.getDefault().debug("screen off, app is background now, i can clean patch and kill quietly");
			try {
				TinkerInstaller.cleanPatch(DeviceInfoUtil.getAppContext());
				DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(ResetProcessReceiver.ACTION_RESET_PROCESS));
			} catch (Exception e) {
				TaggedLogger.getDefault().error(e);
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Hands the file to Tinker. The state stays patch until PatchResultService broadcasts the
	 * result to ApplyPatchResultReceiver; if the hand-off throws, it goes back to idle.
	 */
	private void applyPatch(String patchPath)
	{
		log.debug("applyPatch : patchLocation=" + patchPath);
		try {
			TinkerInstaller.onReceiveUpgradePatch(this, patchPath);
		} catch (Exception e) {
			TaggedLogger.getDefault().error(e);
			TaggedLogger.getDefault().error(e);
			switchState(PatchState.idle);
		}
	}

	/**
	 * Synchronized and re-entrant, because steps such as startCheckNewPacth and cleanPatch call
	 * back into it on the same thread. Only check is guarded; the other states are set
	 * unconditionally and read patchCheckResult or patchFile, so those fields must be set before
	 * switching.
	 */
	private synchronized void switchState(PatchState state)
	{
		log.debug("switchState : state=" + state);
		if (PatchState.check == state) {
			if (mState == PatchState.idle) {
				mState = state;
				startCheckNewPacth();
			}
		} else if (PatchState.download == state) {
			mState = state;
			downloadPatch(this.patchCheckResult.info);
		} else if (PatchState.clean == state) {
			mState = state;
			cleanPatch(this.patchCheckResult.info.baseVersion, this.patchCheckResult.info.patchVersion);
		} else if (PatchState.verify == state) {
			mState = state;
			verifyPatch(patchFile, this.patchCheckResult.info.patchSign, PUBLIC_KEY);
		} else if (PatchState.patch == state) {
			mState = state;
			//打已验证签名的补丁包
			applyPatch(patchFile.getAbsolutePath());
		} else if (PatchState.idle == state) {
			mState = state;
			log.debug("stop PatchService");
			// After stopSelf, onDestroy cancels the tagged tasks and unregisters the result
			// receiver.
			stopSelf();
		}
	}

	/**
	 * executeTask parses the index, and onResult picks the next state from the action.
	 */
	class PatchCheckTask extends TaskExecutor.Task
	{
		DownloadPatchIndex entity;

		public PatchCheckTask(final DownloadPatchIndex entity)
		{
			super();
			this.entity = entity;
		}

		@Override
		protected Object executeTask(final Object[] objects) throws Exception
		{
			return fetchPatch(objects);
		}

		protected PatchCheckResult fetchPatch(Object... params) throws Exception
		{
			// Set when parsing starts but saved to preferences only in onResult, so a task that
			// fails leaves the stored time unchanged.
			lastFlushTime = System.currentTimeMillis();

			final PatchCheckResult result = PatchCheckResult.fromIndex(this.entity);

			// Version records are written on a separate executor and not awaited, so the result is
			// returned without waiting on storage; failures there are only logged.
			ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						if (PatchCheckResult.PatchAction.clean == result.action) {
							PatchRecords.saveCleanVersion(result.info.baseVersion, result.info.patchVersion);
						}

						if (PatchCheckResult.PatchAction.patch == result.action) {
							PatchRecords.savePatchVersion(result.info.baseVersion, result.info.patchVersion);
							PatchRecords.savePatchUrl(result.info.patchUrl);
						}
					} catch (Throwable e) { // 不影响主流程
						Crashlytics.logException(e);
						TaggedLogger.getDefault().error(e);
					}
				}
			});
			return result;
		}

		@Override
		protected void onTaskError(final Exception e)
		{
			switchState(PatchState.idle);
		}

		@Override
		protected void onTaskSuccess(final Object result)
		{
			onResult((PatchCheckResult) result);
		}

		protected void onResult(PatchCheckResult result)
		{
			super.onTaskSuccess(result);

			// Saving the time here means only a parsed result restarts the stored throttle window.
			AppPreferences.putLong(PATCH_LIMIT_TIME, lastFlushTime);

			patchCheckResult = result;

			if (PatchCheckResult.PatchAction.patch == patchCheckResult.action) {

				String targetPatchVerion = "";

				try {
					targetPatchVerion = "" + result.info.patchVersion;
				} catch (Throwable e) {
					TaggedLogger.getDefault().error(e);
				}

				HashMap<String, String> attrs = new HashMap<>();
				attrs.put("target_patch_version", "" + targetPatchVerion);
				PatchLogger.log(PatchLogger.PatchEvents.CHECK_PATCH, attrs);
				switchState(PatchState.download);
			} else if (PatchCheckResult.PatchAction.clean == patchCheckResult.action) {
				PatchLogger.log(PatchLogger.PatchEvents.CHECK_CLEAN, null);
				switchState(PatchState.clean);
			} else if (PatchCheckResult.PatchAction.none == patchCheckResult.action) {
				switchState(PatchState.idle);
			}
		}

		@Override
		protected void onTaskFinish()
		{
			super.onTaskFinish();
			// Falls back to idle if nothing has moved the state past check, so the service does
			// not stay running.
			if (PatchState.check == mState) {
				switchState(PatchState.idle);
			}
		}
	}

	/**
	 * Static and holding the service weakly, so a pending download does not keep the service
	 * reachable; callbacks that arrive after it is collected do nothing.
	 */
	static class DownloadCallback implements DownloadListener2
	{
		public WeakReference<PatchCheckService> outerRef;

		public DownloadCallback(PatchCheckService outerObj)
		{
			outerRef = new WeakReference<>(outerObj);
		}

		@Override
		public void onProgress(final float progress)
		{

		}

		@Override
		public void onSuccess(final File file)
		{
			PatchCheckService outObj = outerRef.get();
			if (outObj != null) {
				PatchLogger.log(PatchLogger.PatchEvents.DOWNLOAD_SUCCESS, null);
				outObj.log.debug("downloadPatch callback onCompleted");
				outObj.log.debug("downloadPatch callback file：" + file.getAbsolutePath());

				// Must be set before switching to verify, because that state reads patchFile.
				outObj.patchFile = file;
				outObj.switchState(PatchState.verify);
			}
		}

		@Override
		public void onCancel()
		{
			PatchCheckService outObj = outerRef.get();
			if (outObj != null) {
				outObj.log.debug("downloadPatch callback onCancel");
				outObj.switchState(PatchState.idle);
			}
		}

		@Override
		public void onFail(final String message)
		{
			PatchCheckService outObj = outerRef.get();
			if (outObj != null) {
				outObj.log.debug("downloadPatch callback onFailed");
				outObj.switchState(PatchState.idle);
			}
		}
	}

	/**
	 * Moves the service to idle on any apply result; the success extra is not read here.
	 */
	public static class ApplyPatchResultReceiver extends BroadcastReceiver
	{
		/**
		 * Built from the package name, so it matches the action that
		 * PatchResultService.notifyPatchResult sends.
		 */
		public static final String ACTION_APPLY_PATCH_RESULT = DeviceInfoUtil.getAppPackageName() + ".action.onReceiveApplyPatchResult";

		public static final String EXTRA_APPLY_PATCH_RESULT = "apply_patch_result";

		public WeakReference<PatchCheckService> serviceRef;

		public ApplyPatchResultReceiver(PatchCheckService service)
		{
			serviceRef = new WeakReference<PatchCheckService>(service);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			PatchCheckService service = serviceRef.get();
			if (service != null) {
				service.switchState(PatchState.idle);
			}
		}
	}

	/**
	 * Path of the downloaded patch, written by DownloadCallback.onSuccess and read by the verify
	 * and patch states.
	 */
	private File patchFile;
}
