/*
 * Turns the server's patch-check reply into an action and, for patch or clean, a PatchInfo. Three
 * factories read the same fields from a raw JSON object, an UpdateResponse bean or a
 * DownloadPatchIndex bean, and PatchCheckService uses fromIndex. For patch all four PatchInfo
 * fields are filled. For clean only the two versions are set, so patchUrl and patchSign stay null,
 * and for none info stays null.
 */
package com.talvetra.honeyapp.hotfix;

import com.talvetra.honeyapp.api.beans.DownloadPatchIndex;
import com.talvetra.honeyapp.api.request.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchCheckResult
{
	/**
	 * Constant names must match the action string exactly, because every factory maps it with
	 * valueOf.
	 */
	public enum PatchAction
	{
		patch, // 打补丁
		clean, // 清除补丁
		none; // 不做任何操作
	}

	public PatchAction action;

	/**
	 * Null when action is none; otherwise created by the factory.
	 */
	public PatchInfo   info;

	public static PatchCheckResult fromJson(JSONObject json) throws JSONException
	{
		PatchCheckResult result = new PatchCheckResult();
		String actionStr = json.optString("action");
		// optString gives an empty string when action is missing, and valueOf then throws
		// IllegalArgumentException, as it does for any unknown or differently cased name.
		result.action = PatchAction.valueOf(actionStr);
		if (PatchAction.patch == result.action) {
			// 解释 'action that to do'是补丁包还是清楚补丁
			JSONObject data = json.getJSONObject("data");
			result.info = new PatchInfo();
			// getJSONObject, getInt and getString throw JSONException when data or a field is
			// missing, rather than falling back to a default.
			result.info.baseVersion = data.getInt("base_version");
			result.info.patchVersion = data.getInt("patch_version");
			result.info.patchUrl = data.getString("patch_file");
			result.info.patchSign = data.getString("sign");
		} else if (PatchAction.clean == result.action) {
			JSONObject data = json.getJSONObject("data");
			result.info = new PatchInfo();
			result.info.baseVersion = data.getInt("base_version");
			result.info.patchVersion = data.getInt("patch_version");
		} else if (PatchAction.none == result.action) {
			result.action = PatchAction.none;
		}
		return result;
	}


	public static PatchCheckResult fromBean(UpdateResponse javabean)
	{
		PatchCheckResult result = new PatchCheckResult();
		result.action = PatchAction.valueOf(javabean.getAction());
		if (PatchAction.patch == result.action) {

			result.info = new PatchInfo();
			result.info.baseVersion = javabean.getData().getBaseVersion();
			result.info.patchVersion = javabean.getData().getPatchVersion();
			result.info.patchUrl = javabean.getData().getPatchFile();
			result.info.patchSign = javabean.getData().getSign();
		} else if (PatchAction.clean == result.action) {

			result.info = new PatchInfo();
			result.info.baseVersion = javabean.getData().getBaseVersion();
			result.info.patchVersion = javabean.getData().getPatchVersion();
		} else if (PatchAction.none == result.action) {
			result.action = PatchAction.none;
		}
		return result;
	}

	public static PatchCheckResult fromIndex(DownloadPatchIndex bean)
	{
		PatchCheckResult result = new PatchCheckResult();
		// Unlike fromBean, the action is read from inside the data object, next to the version
		// fields.
		result.action = PatchAction.valueOf(bean.getData().getAction());
		if (PatchAction.patch == result.action) {

			result.info = new PatchInfo();
			result.info.baseVersion = bean.getData().getBase_version();
			result.info.patchVersion = bean.getData().getPatch_version();
			result.info.patchUrl = bean.getData().getPatch_file();
			result.info.patchSign = bean.getData().getSign();
		} else if (PatchAction.clean == result.action) {

			result.info = new PatchInfo();
			result.info.baseVersion = bean.getData().getBase_version();
			result.info.patchVersion = bean.getData().getPatch_version();
		} else if (PatchAction.none == result.action) {
			result.action = PatchAction.none;
		}
		return result;
	}
}
