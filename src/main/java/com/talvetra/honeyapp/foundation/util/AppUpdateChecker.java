/*
 * Limits update checks to one request per day, asks the config endpoint for the update entry, and
 * shows an update dialog when that entry has a download URL plus a force or need flag. The check
 * time is kept in AppPreferences under "lastCheckTime" in seconds, and it is written only after a
 * reply that carries the update entry arrives. The dialog's two buttons go to
 * ForceUpgradeClickListener, which leaves the app only in force mode, and to
 * UpgradeDownloadClickListener, which passes the URL to downloadApk.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ConfigAppGetRequest;
import com.talvetra.honeyapp.api.beans.ConfigAppGet;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.statistic.event.EventValues;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

public class AppUpdateChecker {

	private static TaggedLogger logger = new TaggedLogger(AppUpdateChecker.class.getSimpleName());

    public static void checkForUpdate(final Context context, final LifeHolderOwner lifeHoldable) {
		long lastCheckTime = AppPreferences.getLong("lastCheckTime", 0);
		//读取上一次检测更新的时间，离现在超过一天可以检测更新
		if(System.currentTimeMillis()/1000 - lastCheckTime > 60*60*24 ) {
			logger.debug((Object) "startCHeckVersion");
			new ConfigAppGetRequest("8")
					.holdBy(lifeHoldable)
					.post(new ApiCallback<ConfigAppGet>() {
				@Override
				public void onSuccess(ConfigAppGet bean) {
					// A reply without data or without the update entry leaves the stored time
					// unchanged, so the next call asks again.
					if (bean != null && bean.getData() != null && bean.getData().getEight() != null) {
						// The time is saved before the upgrade flags are read, so a reply that
						// says no upgrade is needed still holds off the next check for a day.
						AppPreferences.putLong("lastCheckTime", System.currentTimeMillis() / 1000);
						logger.info((Object) ("startCheckVersion MoliveKit.getVersionCode(): " + DeviceInfoUtil.getAppBuildNumber()));
						logger.info((Object) ("startCheckVersion data.getData().getCode(): " + bean.getData().getEight().getCurrent_version()));
						if(!TextUtils.isEmpty(bean.getData().getEight().getUpgrade_url()) && (bean.getData().getEight().isForce_upgrade() || bean.getData().getEight().isNeed_upgrade())){
							showUpdateDialog(context,bean.getData().getEight());
						}
					}
				}

				@Override
				public void onError(int ec, String em) {

				}
			});
		}
	}

	/**
	 * In force mode the negative button shows the force-later text and its listener sends the user
	 * home, and back or an outside touch cannot close the dialog. Otherwise the negative click
	 * does nothing here.
	 */
	public static void showUpdateDialog(Context context, ConfigAppGet.DataEntity.Eight data) {

		if (data == null || context == null) {
			return;
		}

		boolean force_upgrade = data.isForce_upgrade();
		HalfAlertDialog dialog = HalfAlertDialog.create(context,
				data.getUpgrade_msg(),
				DeviceInfoUtil.getStringRes(force_upgrade ? R.string.update_force_later : R.string.update_later),
				DeviceInfoUtil.getStringRes(R.string.update_now),
				ForceUpgradeClickListener.create(force_upgrade, context),
				UpgradeDownloadClickListener.create(data));
		dialog.setCanceledOnTouchOutside(false);
		if (force_upgrade) {
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * Sets the AppManager back-to-desktop flag, brings up the launcher with an
	 * ACTION_MAIN/CATEGORY_HOME intent instead of finishing activities, and then reports the exit
	 * event.
	 */
	static void exitApp(Context context) {
		AppManager.getInstance().setBackToDesktop(true);
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(it);
		EventReporter.getInstance().trackEvent("Event_App_Exit", EventValues.buildExitValues());
	}

	public static void downloadApk(String downloadUrl) {
		if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(downloadUrl)) {
			return;
		}
		// The title is the app name followed by the apk-update text. The MIME type marks the file
		// as an Android package.
		String title = DeviceInfoUtil.getStringRes(R.string.app_name) + DeviceInfoUtil.getStringRes(R.string.apk_update);
		DownloadUtil.download(DeviceInfoUtil.getAppContext(), downloadUrl, title, "application/vnd.android.package-archive");
	}

}
