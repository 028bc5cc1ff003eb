/*
 * Parses a goto action string and routes it. dispatch turns the action into a key/value map with
 * parseAction and optionally fires a callback POST. It then resolves the goto key to a GotoType:
 * Post sends a request through GotoPostRequest, Deeplink opens an external URI with a fallback
 * goto, Alert shows a GotoAlert, and Normal hands the map, with origin data added, to
 * GotoActivityLauncher. The deeplink fallback and the alert buttons re-enter dispatch, so actions
 * can chain. The boolean reports whether the action was handed off, not whether the target later
 * succeeded.
 */
package com.talvetra.honeyapp.gotodispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.callback.GotoCallback;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gotohandler.GotoAlert;
import com.talvetra.honeyapp.gotohandler.GotoLauncher;
import com.talvetra.honeyapp.gotohandler.GotoPostRequest;
import com.talvetra.honeyapp.gotohandler.GotoRequest;
import com.talvetra.honeyapp.gotohandler.GotoTypeResolver;
import com.talvetra.honeyapp.gototype.GotoKeys;
import com.talvetra.honeyapp.gototype.GotoType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GotoDispatcher extends GotoParamKeys {

    /**
     * Unpacks a GotoRequest built by GotoLauncher; unset fields arrive as null and toast as false.
     */
    public static boolean dispatch(GotoRequest builder) {

        return dispatch(builder.getAction(),
                builder.getContext(),
                builder.getCallback(),
                builder.getFrom(),
                builder.getOldFrom(),
                builder.getSourceData(),
                builder.isToast(),
                builder.getParams());
    }


    private static boolean dispatch(String action, Context context,
                                    GotoCallback callback,
                                    String from, String oldFromData, String sourceData,
                                    boolean toast,
                                    Map<String, String> otherParams) {

        // Null when parsing threw. An empty map when the action is neither accepted JSON nor the
        // bracket form, which then fails the empty-key check below.
        HashMap<String, String> gotoMap = parseAction(action);

        if (gotoMap != null) {
            String gotoParams = gotoMap.get(PARAMS);
            String gotoKey = gotoMap.get(GOTO_KEY);
            if (StringUtils.isEmpty(gotoKey)) {
                return false;
            }
            // The cb_url POST is independent of the main action: it is sent first, always with
            // toast false, and dispatch continues whatever its outcome, so one action can both
            // post and open a screen.
            if (gotoMap.containsKey(CALLBACK) && !TextUtils.isEmpty(gotoMap.get(CALLBACK))) {
                openPost(context, gotoMap.get(CALLBACK), callback, false, otherParams);
            }

            GotoType gotoType = GotoTypeResolver.resolveType(gotoKey);
            switch (gotoType) {

                case Post:
                    // Post params are either JSON whose url field holds the path, or the path
                    // itself; {"url":"/x/like?id=3"} and "/x/like?id=3" both post to the same
                    // place.
                    if (hasParams(gotoParams)) {
                        String url_path = "";
                        if (DeviceInfoUtil.isValidJson(gotoParams)) {
                            JSONObject prm = null;
                            try {
                                prm = new JSONObject(gotoParams);
                                if (prm != null) {
                                    url_path = prm.optString("url");
                                }
                            } catch (JSONException e) {
                                // Malformed JSON returns false and no request is sent.
                                return false;
                            }
                        } else {
                            url_path = gotoParams;
                        }
                        return openPost(context, url_path, callback, toast, otherParams);
                    }
                case Deeplink:
                    if (hasParams(gotoParams))
                        return openDeeplink(context, gotoParams);
                case Alert:
                    if (hasParams(gotoParams)) {
                        return openAlert(context, gotoParams, callback, toast);
                    }
                    break;
                case Normal:
                    break;
                default:
                    return false;
            }

            // Origin fields are added just before the screen launch, so buildBundle sees them when
            // it calls RouteParams.putRouteExtras.
            gotoMap.put(FROM, from);
            gotoMap.put(OLD_FROM, oldFromData);
            gotoMap.put(SOURCE_DATA, sourceData);

            return GotoActivityLauncher.launch(gotoMap, context);
        }
        return false;
    }


    /**
     * Returns true as soon as the request is started; the response arrives later through the
     * callback.
     */
    private static boolean openPost(Context context, String url, GotoCallback gotoCallback, boolean toast, Map<String, String> params) {
        new GotoPostRequest(context, url, gotoCallback, toast, params).start();
        return true;
    }

    /**
     * Expects params as JSON with a deeplink URI and an optional backup goto action. The backup is
     * dispatched when the deeplink is empty or no installed app resolves it, with no callback,
     * origin data or toast. Its own result is ignored, so true only means something was attempted.
     * Unparseable JSON returns false.
     */
    private static boolean openDeeplink(Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            String deeplink = json.optString("deeplink");
            String backup_goto = json.optString("goto");
            TaggedLogger.getDefault().info("dev----执行 DeepLink " + deeplink + "   " + backup_goto);
            if (TextUtils.isEmpty(deeplink)) {
                TaggedLogger.getDefault().info("dev-----DeepLink为空,执行备用的");
                if (!TextUtils.isEmpty(backup_goto)) {
                    dispatch(backup_goto, context, null, null, null, null, false, null);
                    return true;
                }
                return false;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(deeplink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A null resolveActivity result means no app handles the URI; throwing sends
                    // that case into the same fallback as a failed startActivity.
                    if (context.getPackageManager().resolveActivity(intent, 0) == null)
                        throw new Exception("找不到对应的app");
                    else {
                        context.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    TaggedLogger.getDefault().info("dev----执行Deeplink失败 ");
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(backup_goto)) {
                        TaggedLogger.getDefault().info("dev-----执行备用的goto");
                        dispatch(backup_goto, context, null, null, null, null, false, null);
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true even when the alert JSON was invalid; in that case GotoAlert.show only shows an
     * error toast.
     */
    private static boolean openAlert(Context context, String params, GotoCallback gotoCallback, boolean toast) {
        new GotoAlert(context, params, gotoCallback, toast).show();
        return true;
    }

    private static boolean dispatchUri(String str, Context context) {
        if (!StringUtils.isEmpty(str)) {
            Uri uri = Uri.parse(str);
            if (uri != null) {
                String gotoTag = uri.getQueryParameter("goto");
                if (!StringUtils.isEmpty(gotoTag)) {
                    try {
                        gotoTag = URLDecoder.decode(gotoTag, "UTF-8");
                        gotoTag = URLDecoder.decode(gotoTag, "UTF-8");
                    } catch (UnsupportedEncodingException e) {

                    }
                    return GotoLauncher.launch(gotoTag, context);
                }
            }
        }
        return false;
    }

    /**
     * Accepts two formats. In JSON, {"a":"goto_deeplink","prm":...} becomes a deeplink entry; any
     * other JSON must hold an m object with t, a, prm and a_id, plus an optional top-level cb_url.
     * The bracket text form is "[title|key|params|logs]", with params and logs optional. Any
     * exception, such as JSON without m, yields null.
     */
    private static HashMap<String, String> parseAction(String action) {
        try {
            HashMap<String, String> gotoMap = new HashMap<>();
            if (DeviceInfoUtil.isValidJson(action)) {
                JSONObject datajson = new JSONObject(action);
                String action_name = datajson.optString("a");
                if (!TextUtils.isEmpty(action_name) && TextUtils.equals("goto_deeplink", action_name)) {
                    gotoMap.put(GOTO_KEY, GotoKeys.GOTO_DEEPLINK);
                    String params = datajson.optString("prm","");
                    gotoMap.put(PARAMS, params);
                } else {
                    JSONObject gotojson = datajson.optJSONObject("m");
                    String title = gotojson.optString("t", "");
                    String action_goto = gotojson.optString("a", "");
                    String params = gotojson.optString("prm", "");
                    String action_id = gotojson.optString("a_id", "");
                    String cb_params = datajson.optString("cb_prm", "");
                    String cb_path = datajson.optString("cb_path", "");
                    String callbackUrl = datajson.optString("cb_url", "");
                    gotoMap.put(TITLE, title);
                    gotoMap.put(GOTO_KEY, action_goto);
                    gotoMap.put(PARAMS, params);
                    gotoMap.put(LOGS, action_id);
                    gotoMap.put(WEB_SOURCE, StringUtils.isEmpty(params) ? "" : params);
                    gotoMap.put(CALLBACK, callbackUrl);
                }
            } else {
                // The whole string must start with [ and end with ] and contain at least two |
                // between them; text that does not match leaves the map empty.
                Pattern mPattern = Pattern.compile("\\[.*?\\|.*?\\|.*?\\]");
                Matcher matcher = mPattern.matcher(action);
                if (matcher.matches()) {
                    // Strips the brackets and splits on |. Split drops trailing empty fields, so
                    // "[Home|hani_goto_news|]" yields only title and key with no params entry,
                    // while "[Home|hani_goto_url|/p|7]" adds params "/p" and logs "7". Fields
                    // beyond the fourth are ignored.
                    String[] arr = action.substring(1, action.length() - 1).split("\\|");
                    gotoMap.put(TITLE, arr[0]);
                    gotoMap.put(GOTO_KEY, arr[1]);
                    if (arr.length > 2) {
                        gotoMap.put(PARAMS, arr[2]);
                    }
                    if (arr.length > 3) {
                        gotoMap.put(LOGS, arr[3]);
                    }
                }
            }
            return gotoMap;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasParams(String gotoParams) {
        return !StringUtils.isEmpty(gotoParams);
    }

}
