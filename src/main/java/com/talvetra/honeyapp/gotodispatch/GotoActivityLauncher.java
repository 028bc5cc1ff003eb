/*
 * Turns a parsed goto map into an Activity launch. launch first calls buildBundle, which copies
 * the target-specific parameter into a Bundle under the extra names each screen reads.
 * createIntent then picks the Activity class for the goto key and attaches that Bundle. Only the
 * five hani_goto keys map to a screen; any other key posts a message and yields no Intent, so
 * launch returns false. The map keys come from the inherited GotoParamKeys constants.
 */
package com.talvetra.honeyapp.gotodispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.activities.HoneyMessageActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.honeyapp.gui.activities.HoneySingleVideoActivity;
import com.talvetra.honeyapp.gui.activities.WebviewActivity;
import com.talvetra.honeyapp.gototype.GotoKeys;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GotoActivityLauncher extends GotoParamKeys {
    /**
     * Returns null for an unrecognised tag after posting the errormsg_downversion message, so
     * callers must check for null before starting the Intent.
     */
    private static Intent createIntent(String tag, Context context, Bundle data) {
        Intent intent = new Intent();

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context such as an Application or Service; without it the call throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Class<?> activity;
        switch (tag) {
            case GotoKeys.HANI_GOTO_PROFILE:
                activity = HoneyProfileActivity.class;
                break;
            case GotoKeys.HANI_GOTO_NEWS:
                activity = HoneyMessageActivity.class;
                break;
            case GotoKeys.HANI_GOTO_URL:
                activity = WebviewActivity.class;
                break;
            case GotoKeys.HANI_GOTO_VIDEO:
                activity = HoneySingleVideoActivity.class;
                break;
            // Comments open the same video screen as HANI_GOTO_VIDEO; buildBundle sets
            // SHOW_COMMENT to true to tell the two apart.
            case GotoKeys.HANI_GOTO_COMMENTS:
                activity = HoneySingleVideoActivity.class;
                break;
            default:
                MessageToaster.postResource(R.string.errormsg_downversion);
                return null;
        }
        intent.setClass(context.getApplicationContext(), activity);
        if (data != null) {
            intent.putExtras(data);
        }
        return intent;
    }

    /**
     * Returns (false, null) only when the map has no goto key; otherwise it returns (true,
     * bundle). The bundle stays empty when there is no params entry, e.g. for the bracket action
     * "[t|hani_goto_news|]", whose trailing empty field is dropped by split.
     */
    private static Pair<Boolean, Bundle> buildBundle(Map<String, String> params, Context context) {
        Bundle data = new Bundle();
        Pair<Boolean, Bundle> pair;
        if (params.containsKey(GOTO_KEY)) {
            String goto_1st_param_key = params.get(GOTO_KEY);
            String goto_0_param_title = params.get(TITLE);
            String s = params.get(LOGS);
            if (params.containsKey(PARAMS)) {
                String goto_2nd_param = params.get(PARAMS);
                // Each case reads the single params string in its own format; unknown keys add
                // nothing here and are rejected later by createIntent.
                switch (goto_1st_param_key) {
                    case GotoKeys.HANI_GOTO_PROFILE:
                        data.putBoolean("is_my_profile", false);
                        // Accepts either a JSON object carrying momoid or a bare id:
                        // {"momoid":"42"} and "42" both give user_id "42". A string containing "{"
                        // that fails to parse leaves user_id unset.
                        if (goto_2nd_param.contains("{")) {
                            try {
                                JSONObject paramsJson = new JSONObject(goto_2nd_param);
                                String momoid = paramsJson.optString("momoid");
                                data.putString("user_id", momoid);
                            } catch (JSONException e) {
                            }
                        } else {
                            data.putString("user_id", goto_2nd_param);
                        }
                        break;
                    case GotoKeys.HANI_GOTO_NEWS:
                        break;
                    case GotoKeys.HANI_GOTO_URL:
                        // An empty url leaves the bundle without webview extras; the title is
                        // copied only together with a url.
                        if (!StringUtils.isEmpty(goto_2nd_param)) {
                            data.putString("webview_url", goto_2nd_param);
                            data.putString("webview_title", goto_0_param_title);
                        }
                        break;
                    case GotoKeys.HANI_GOTO_VIDEO:
                        data.putBoolean(HoneySingleVideoActivity.SHOW_COMMENT, false);
                        // Same two formats as the profile case, reading videoid from the JSON
                        // form.
                        if (goto_2nd_param.contains("{")) {
                            try {
                                JSONObject paramsJson = new JSONObject(goto_2nd_param);
                                String videoid = paramsJson.optString("videoid");
                                data.putString(HoneySingleVideoActivity.VIDEO_ID, videoid);
                            } catch (JSONException e) {
                            }
                        } else {
                            data.putString(HoneySingleVideoActivity.VIDEO_ID, goto_2nd_param);
                        }
                        break;
                    case GotoKeys.HANI_GOTO_COMMENTS:
                        // No JSON form here: the whole params string is taken as the video id.
                        data.putString(HoneySingleVideoActivity.VIDEO_ID, goto_2nd_param);
                        data.putBoolean(HoneySingleVideoActivity.SHOW_COMMENT, true);
                        break;
                    default:
                        break;
                }
                // Runs after the switch with the full map, so it also sees from, oldfrom and
                // sourcedata added by the dispatcher; it is skipped when the map has no params
                // entry.
                RouteParams.putRouteExtras(context, params, data);
            }
            pair = Pair.create(true, data);
        } else {
            pair = Pair.create(false, null);
        }
        return pair;
    }

    public static boolean launch(Map<String, String> params, Context context) {
        String tag = params.get(GOTO_KEY);
        Pair<Boolean, Bundle> successDataPair = buildBundle(params, context);

        // A false flag means the map had no goto key, and a null Intent means the key has no
        // screen; both cases return false without starting anything. True only says startActivity
        // was called.
        if (successDataPair.first) {
            Intent targetIntent = createIntent(tag, context, successDataPair.second);
            if (targetIntent != null) {
                context.startActivity(targetIntent);
                return true;
            }
        }
        return false;
    }

}
