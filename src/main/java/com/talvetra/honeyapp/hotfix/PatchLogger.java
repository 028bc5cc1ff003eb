/*
 * Sends one Crashlytics Answers custom event for each hotfix milestone. The app version code is
 * appended to the event name, caller attributes with non-empty values are copied in, and then
 * fixed user and device attributes are added. PatchEvents holds the event names callers pass in.
 */
package com.talvetra.honeyapp.hotfix;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.drarelio.location.device.DeviceInfo;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.account.UserManager;

import java.util.Iterator;
import java.util.Map;

public class PatchLogger
{
	public static void log(String event, Map<String, String> params)
	{
		TaggedLogger.getDefault().debug("PatchLogger : " + event);
		// Example: CHECK_PATCH with version code 120 becomes PATCH_CHECK_PATCH_120, so each app
		// version reports under its own event name.
		CustomEvent eventAttri = new CustomEvent(event + ("_" + DeviceInfoUtil.getVersionCode()));
		if (params != null && !params.isEmpty()) {
			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = params.get(key);
				// Null or empty values are skipped rather than sent.
				if (!TextUtils.isEmpty(value)) {
					eventAttri.putCustomAttribute(key, value);
				}
			}
		}
		// Stays unknown if getUserId throws.
		String uid = "unknown";
		try {
			uid = UserManager.getInstance().getUserId();
		} catch (Exception e) {
		}
		eventAttri.putCustomAttribute("version", "" + DeviceInfoUtil.getAppBuildNumber());
		eventAttri.putCustomAttribute("uid", uid);
		eventAttri.putCustomAttribute("android_level", "" + DeviceInfo.getApiLevel());
		eventAttri.putCustomAttribute("modle", DeviceInfo.getDeviceModel());
		eventAttri.putCustomAttribute("manufacturer", DeviceInfo.getDeviceManufacturer());
		// The channel attribute carries the device UUID.
		eventAttri.putCustomAttribute("channel", DeviceInfoUtil.getDeviceUuid());
		Crashlytics.getInstance().answers.logCustom(eventAttri);
	}

	public interface PatchEvents
	{
		String LOCAL_PATCH = "PATCH_LOACL_PATCH";
		String LOCAL_CLEAN = "PATCH_LOACL_CLEAN";
		String CHECK_PATCH = "PATCH_CHECK_PATCH";
		String CHECK_CLEAN = "PATCH_CHECK_CLEAN";
		String DOWNLOAD_SUCCESS = "PATCH_DOWNLOAD_SUCCESS";
		String FILE_INVALID = "PATCH_FILE_INVALID";
		String VERIFY_SIGN_SUCCESS = "PATCH_VERIFY_SIGN_SUCCESS";
		String VERIFY_SIGN_FAILED = "PATCH_VERIFY_SIGN_FAILED";
		String RESULT_SUCCESS = "PATCH_RESULT_SUCCESS";
		String RESULT_FAILED = "PATCH_RESULT_FAILED";
		//事件名后追加 type
		String TINKER_EVENT_PREFIX = "PATCH_TINKER_EVENT_";
		String CHECK_GROUP_ERROR = "PATCH_CHECK_GROUP_ERROR";
		String CHECK_VERSION_ERROR = "PATCH_CHECK_VERSION_ERROR";
	}
}
