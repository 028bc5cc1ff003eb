/*
 * Receives Tinker's install result, tidies up and tells PatchCheckService that the pass is over.
 * It stops Tinker's patch process and, when Flags.enabled is set, toasts the outcome. On success
 * it deletes the raw patch file and schedules a process restart, either at once if the app is in
 * the background or else at screen off. Success and failure are both logged through PatchLogger
 * with the patch version, and each non-null result ends with a broadcast that returns
 * PatchCheckService to idle.
 */
package com.talvetra.honeyapp.hotfix;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvetra.framework.utils.Flags;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.LocalBroadcastHelper;
import com.talvetra.honeyapp.hotfix.tinker.util.TinkerUtils;
import com.talvetra.honeyapp.hotfix.util.ScreenOffMonitor;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.util.HashMap;

public class PatchResultService extends DefaultTinkerResultService
{
	private static final String TAG = "Tinker.ResultService";

	/**
	 * you can restart your process through service or broadcast
	 */
	@Override
	public void onPatchResult(final PatchResult result)
	{
		// A null result returns before notifyPatchResult, so no result broadcast goes out for it.
		if (result == null) {
			TinkerLog.e(TAG, "PatchResultService received null result!!!!");
			return;
		}
		TinkerLog.i(TAG, "PatchResultService receive result: %s", result.toString());

		// 杀死常驻进程
		TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

		if (Flags.enabled) {
			// A Toast needs a Looper thread, so the message is posted to the main looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override public void run() {
					if (result.isSuccess) {
						Toast.makeText(getApplicationContext(), "patch success, please restart process", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(getApplicationContext(), "patch fail, please check reason", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		//if success and newPatch, it is nice to delete the raw file, and restart at once
		if (result.isSuccess) {
			File rawFile = new File(result.rawPatchFilePath);
			if (rawFile.exists()) {
				TinkerLog.i(TAG, "save delete raw patch file");
				SharePatchFileUtil.safeDeleteFile(rawFile);
			}
			// The restart is skipped when checkIfNeedKill returns false, the case logged below as
			// already installed.
			if (checkIfNeedKill(result)) {
				//判断应该后台还是立刻重启应用
				if (TinkerUtils.isBackground()) {
					//当前是在后台，直接重启app进程
					TinkerLog.i(TAG, "it is in background, just restart process");
					DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(ResetProcessReceiver.ACTION_RESET_PROCESS));
				} else {
					//等待屏幕关闭，再重启应用
					TinkerLog.i(TAG, "tinker wait screen to restart process");
					// The monitor calls RestartNotifier when the screen turns off, so the restart
					// waits until then.
					ScreenOffMonitor restartHelper = new ScreenOffMonitor(getApplicationContext(), new RestartNotifier());
				}
			} else {
				TinkerLog.i(TAG, "I have already install the newly patch version!");
			}

			HashMap<String, String> attrs = new HashMap<>();
			attrs.put("patchVersion", result.patchVersion);
			PatchLogger.log(PatchLogger.PatchEvents.RESULT_SUCCESS, attrs);
		} else {
			HashMap<String, String> attrs = new HashMap<>();
			attrs.put("patchVersion", result.patchVersion);
			PatchLogger.log(PatchLogger.PatchEvents.RESULT_FAILED, attrs);
		}

		// Sent for both outcomes; ApplyPatchResultReceiver treats either one as the end of the
		// pass.
		notifyPatchResult(result.isSuccess);
	}

	private void notifyPatchResult(boolean success)
	{
		// Carries the success flag under EXTRA_APPLY_PATCH_RESULT, on the action that
		// ApplyPatchResultReceiver is registered for.
		Intent intent = new Intent(PatchCheckService.ApplyPatchResultReceiver.ACTION_APPLY_PATCH_RESULT);
		intent.putExtra(PatchCheckService.ApplyPatchResultReceiver.EXTRA_APPLY_PATCH_RESULT, success);
		LocalBroadcastHelper.sendBroadcastIntent(DeviceInfoUtil.getAppContext(), intent);
	}

	/**
	 * because we need to restart process to apply the new version
	 * so after patch success,
	 * we should restart the other process
	 */
	static class RestartNotifier implements ScreenOffMonitor.Callback
	{
		/**
		 * Only sends the reset broadcast; unlike ScreenOffCleaner, it does not clear the patch.
		 */
		@Override public void onScreenOff() {
			TinkerLog.i(TAG, "screen off, app is background now, i can kill quietly");
			DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(ResetProcessReceiver.ACTION_RESET_PROCESS));
		}
	}
}
