/*
 * Maps custom-scheme URL strings to activity classes and starts them. Builder methods join a
 * scheme constant, a '?', and the output of UrlParams.build for keys named in RouterParams.
 * navigate strips the query to look up the target class in the static routes table. It then starts
 * the class from the current foreground activity with a transition, or from the application
 * context in a new task when no activity is current. One static timestamp throttles every navigate
 * and navigateForResult call, and handleGoto sends router URLs here and any other action to
 * GotoLauncher.
 */
package com.talvetra.honeyapp.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.utils.TransitionUtils.TransitionType;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.gotohandler.GotoLauncher;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileBindAccountActivity;
import com.talvetra.honeyapp.gui.activities.HoneyProfileSecondContntActivity;
import com.talvetra.honeyapp.gui.activities.HoneyRelationActivity;
import com.talvetra.honeyapp.gui.activities.HoneySearchActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignUpProfileActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.activities.HoneySuggestTimelineActivity;
import com.talvetra.honeyapp.gui.activities.HoneyTimelineListActivity;
import com.talvetra.honeyapp.gui.activities.WebviewActivity;

import java.util.HashMap;
import java.util.Map;

public class UrlRouter {

    /**
     * These constants are the keys of routes, and the part of a URL before '?' must equal one of
     * them exactly to resolve.
     */
    private static final String SPLASH_SCHEME = "com.talvetra.honeyapp://splash";
    private static final String SIGN_IN_UP_SCHEME = "com.talvetra.honeyapp://sign_in_up";
    private static final String SIGN_UP_PROFILE_SCHEME = "com.talvetra.honeyapp://sign_up_profile";
    private static final String HOME_SCHEME = "com.talvetra.honeyapp://home";
    private static final String OTHER_PROFILE_SCHEME = "com.talvetra.honeyapp://other_profile";
    private static final String WEBVIEW_SCHEME = "com.talvetra.honeyapp://webview";
    private static final String SEARCH_SCHEME = "com.talvetra.honeyapp://search";
    private static final String BIND_SCHEME = "com.talvetra.honeyapp://bind";
    private static final String PROFILE_SECOND_SCHEME = "com.talvetra.honeyapp://profile2content";
    private static final String RELATION_SCHEME = "com.talvetra.honeyapp://relation";
    private static final String LOCAL_VIDEO_SCHEME = "com.talvetra.honeyapp://local_video";
    private static final String TIME_LINE_LIST_SCHEME = "com.talvetra.honeyapp://time_line_list";
    private static final String TIME_LINE_SUGGEST_SCHEME = "com.talvetra.honeyapp://time_line_suggest";

    /**
     * Minimum gap in milliseconds between two navigations that are allowed through.
     */
    private static final long NAV_THROTTLE_MS = 800;

    /**
     * Time of the last navigation attempt, whether it was accepted or dropped. All navigate and
     * navigateForResult overloads read and write it.
     */
    private static long lastNavigationTime = 0;

    /**
     * Filled once by the static block below. getActivityClass reads it by key and getUrl searches
     * its values. Each activity class appears under exactly one key, so the reverse lookup has a
     * single answer.
     */
    private static final HashMap<String, Class> routes = new HashMap<String, Class>();

    static {
        routes.put(SPLASH_SCHEME, HoneySplashActivity.class);
        routes.put(SIGN_IN_UP_SCHEME, HoneySignInUpActivity.class);
        routes.put(HOME_SCHEME, HoneyHomeActivity.class);
        routes.put(SIGN_UP_PROFILE_SCHEME, HoneySignUpProfileActivity.class);
        routes.put(OTHER_PROFILE_SCHEME, HoneyProfileActivity.class);
        routes.put(WEBVIEW_SCHEME, WebviewActivity.class);
        routes.put(SEARCH_SCHEME, HoneySearchActivity.class);
        routes.put(BIND_SCHEME, HoneyProfileBindAccountActivity.class);
        routes.put(PROFILE_SECOND_SCHEME, HoneyProfileSecondContntActivity.class);
        routes.put(RELATION_SCHEME, HoneyRelationActivity.class);
        routes.put(TIME_LINE_LIST_SCHEME, HoneyTimelineListActivity.class);
        routes.put(TIME_LINE_SUGGEST_SCHEME, HoneySuggestTimelineActivity.class);
    }

    /**
     * Key names that the builder methods below put into the query strings of router URLs.
     */
    public static class RouterParams {
        //scheme 分组
        public static final String GROUP = "KEY_GROUP";

        //首页
        public static final String HOME_PAGE_INDEX = "KEY_HOME_PAGE_INDEX";
        public static final String HOME_SHOW_MSG = "KEY_HOME_SHOW_MSG";
        public static final String HOME_SHOW_MY_PROFILE = "KEY_HOME_SHOW_MY_PROFILE";
        public static final String HOME_CLEAR_SELECT = "KEY_HOME_CLEAR_SELECT";
        public static final String HOME_SHOW_OTHER_PROFILE_ID = "KEY_HOME_SHOW_OTHER_PROFILE_ID";
        public static final String HOME_SHOW_OTHER_PROFILE_NICK = "KEY_HOME_SHOW_OTHER_PROFILE_NICK";
        public static final String HOME_SHOW_IS_FANS = "KEY_HOME_SHOW_IS_FANS";

        //注册资料
        public static final String SIGN_UP_PROFILE_ACTION = "KEY_SIGN_UP_PROFILE_ACTION";
        public static final String SIGN_UP_PROFILE_NEED_SEX = "KEY_SIGN_UP_PROFILE_NEED_SEX";

        //webview
        public static final String WEBVIEW_INTENT_URL = "KEY_WEBVIEW_INTENT_URL";

        //绑定账号
        public static final String BIND_OR_UNBIND_URL = "KEY_BIND_OR_UNBIND_URL";

        //一级页二级页
        public static final String PROFILE_SECOND_TYPE_URL = "KEY_PROFILE_SECOND_TYPE_URL";

        //关系链
        public static final String RELATION_TYPE_URL = "KEY_RELATION_TYPE_URL";

        //local video
        public static final String LOCAL_VIDEO_INFO = "KEY_LOCAL_VIDEO_INFO";
        public static final String LOCAL_VIDEO_RECT = "KEY_LOCAL_VIDEO_RECT";

        //suggest timeline
        public static final String SUGGEST_VIDEO_INFO_LIST = "KEY_SUGGEST_VIDEO_INFO_LIST";
        public static final String SUGGEST_VIDEO_POSITION = "KEY_SUGGEST_VIDEO_POSITION";
        public static final String SUGGEST_CAN_LOAD_MORE = "KEY_SUGGEST_CAN_LOAD_MORE";
    }

    /**
     * The rect and the video info travel as JSON text produced by GsonHelper and placed in the
     * query as two values.
     */
    public static String localVideoUrl(Bitmap bitmap, Rect rect, VideoInfo videoInfo) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.LOCAL_VIDEO_RECT, GsonHelper.getInstance().toJson(rect));
        params.put(RouterParams.LOCAL_VIDEO_INFO, GsonHelper.getInstance().toJson(videoInfo));
        return LOCAL_VIDEO_SCHEME + "?" + params.build();
    }

    /**
     * HOME_CLEAR_SELECT is always set to true here. The other three values come from the
     * arguments, so homeUrl(2, false, true) carries page index 2, no message view and the own
     * profile shown.
     */
    public static String homeUrl(int pageIndex, boolean showMsg, boolean showMyProfile) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.HOME_PAGE_INDEX, pageIndex);
        params.put(RouterParams.HOME_SHOW_MSG, showMsg);
        params.put(RouterParams.HOME_SHOW_MY_PROFILE, showMyProfile);
        params.put(RouterParams.HOME_CLEAR_SELECT, true);
        return HOME_SCHEME + "?" + params.build();
    }

    public static String signUpProfileUrl(int action, String needSex) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.SIGN_UP_PROFILE_ACTION, action);
        // The sex value is added only when action equals 4; for any other action needSex is
        // ignored, even when it is non-null.
        if (action == 4) {
            params.put(RouterParams.SIGN_UP_PROFILE_NEED_SEX, needSex);
        }
        return SIGN_UP_PROFILE_SCHEME + "?" + params.build();
    }

    public static String relationUrl(String type) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.RELATION_TYPE_URL, type);
        return RELATION_SCHEME + "?" + params.build();
    }

    /**
     * Bare schemes with no query; getActivityClass then uses the whole string as the lookup key.
     */
    public static String splashUrl() {
        return SPLASH_SCHEME;
    }

    public static String searchUrl() {
        return SEARCH_SCHEME;
    }

    public static String signInUpUrl() {
        return SIGN_IN_UP_SCHEME;
    }


    /**
     * The three profile builders share OTHER_PROFILE_SCHEME. They differ in the
     * HOME_SHOW_MY_PROFILE value and, for the fans variant, in the extra HOME_SHOW_IS_FANS flag.
     */
    public static String otherProfileUrl(String id, String nick) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_ID, id);
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_NICK, nick);
        params.put(RouterParams.HOME_SHOW_MY_PROFILE, false);
        return OTHER_PROFILE_SCHEME + "?" + params.build();
    }

    public static String otherProfileFansUrl(String id, String nick, boolean isFans) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_ID, id);
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_NICK, nick);
        params.put(RouterParams.HOME_SHOW_MY_PROFILE, false);
        params.put(RouterParams.HOME_SHOW_IS_FANS, isFans);
        return OTHER_PROFILE_SCHEME + "?" + params.build();
    }

    public static String myProfileUrl(String id, String nick) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_ID, id);
        params.put(RouterParams.HOME_SHOW_OTHER_PROFILE_NICK, nick);
        params.put(RouterParams.HOME_SHOW_MY_PROFILE, true);
        return OTHER_PROFILE_SCHEME + "?" + params.build();
    }

    /**
     * The target address is carried as an ordinary query value of the webview route.
     */
    public static String webviewUrl(String intentUrl) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.WEBVIEW_INTENT_URL, intentUrl);
        return WEBVIEW_SCHEME + "?" + params.build();
    }

    public static String bindUrl(boolean bindOrUnbind) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.BIND_OR_UNBIND_URL, bindOrUnbind);
        return BIND_SCHEME + "?" + params.build();
    }

    public static String profileSecondUrl(int secondType) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.PROFILE_SECOND_TYPE_URL, secondType);
        return PROFILE_SECOND_SCHEME + "?" + params.build();
    }

    public static String timelineListUrl() {
        return TIME_LINE_LIST_SCHEME;
    }

    /**
     * The position and load-more flag go into the query. The list under SUGGEST_VIDEO_INFO_LIST is
     * not added here and has to reach the target by another path, such as extras.
     */
    public static String suggestTimelineUrl(int position, boolean canLoadMore) {
        UrlParams params = new UrlParams();
        params.put(RouterParams.SUGGEST_VIDEO_POSITION, position);
        params.put(RouterParams.SUGGEST_CAN_LOAD_MORE, canLoadMore);
        return TIME_LINE_SUGGEST_SCHEME + "?" + params.build();
    }

    /**
     * These convenience overloads fill in no extras and PUSH_IN as the defaults for the full
     * navigate below.
     */
    public static void navigate(String url) {
        navigate(url, null, TransitionType.PUSH_IN);
    }

    public static void navigate(String url, TransitionType transitionType) {
        navigate(url, null, transitionType);
    }

    /**
     * The URL comes from a reverse lookup in routes, so this works only for classes registered
     * there.
     */
    public static void navigateTo(Class claz) {
        String url = getUrl(claz);
        navigate(url, null, TransitionType.PUSH_IN);
    }

    public static void navigateTo(Class claz, Bundle extras) {
        navigateTo(claz, extras, TransitionType.PUSH_IN);
    }

    public static void navigateTo(Class claz, TransitionType transitionType) {
        navigateTo(claz, null, transitionType);
    }

    /**
     * The extras are added to the intent next to the URI, so the target sees both the query values
     * and the bundle.
     */
    public static void navigateTo(Class claz, Bundle extras, TransitionType transitionType) {
        String url = getUrl(claz);
        navigate(url, extras, transitionType);
    }

    /**
     * Parses the URL into the intent data so the target can read the query values, and resolves
     * the target class from the same string through getActivityClass.
     */
    public static void navigate(String url, Bundle extras, TransitionType transitionType) {
        long currentTime = System.currentTimeMillis();

        // Example: attempts at times t, t+500 and t+1000 ms all fall within 800 ms of the previous
        // attempt. So only t goes through, while an attempt at t+1800 passes.
        if (currentTime - lastNavigationTime < NAV_THROTTLE_MS) {
            // A dropped call still moves the timestamp, so a steady stream of attempts closer than
            // 800 ms apart keeps being dropped.
            lastNavigationTime = currentTime;
            return;
        }

        lastNavigationTime = currentTime;

        final Uri uri = Uri.parse(url);

        // Starting from the foreground activity keeps the new screen in that activity's task and
        // lets its transition animation be applied.
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();

        if (currentActivity != null) {
            // The intent carries both the view action with the URI and an explicit component, so
            // it is delivered straight to the mapped class.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, currentActivity, UrlRouter.getActivityClass(url));
            if (extras != null) {
                intent.putExtras(extras);
            }
            currentActivity.startActivity(intent);
            TransitionUtils.applyTransition(currentActivity, transitionType);
        } else {
            // No transition is applied in this branch.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, DeviceInfoUtil.getAppContext(), UrlRouter.getActivityClass(url));
            if (extras != null) {
                intent.putExtras(extras);
            }
            // a start from outside an activity needs a task of its own
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeviceInfoUtil.getAppContext().startActivity(intent);
        }
    }

    /**
     * The result returns to the given activity under reqcode. A call dropped by the shared
     * throttle starts nothing, so no result comes back for it.
     */
    public static void navigateForResult(Activity activity, String url, int reqcode, Bundle extras, TransitionType transitionType) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastNavigationTime < NAV_THROTTLE_MS) {
            lastNavigationTime = currentTime;
            return;
        }

        lastNavigationTime = currentTime;

        final Uri uri = Uri.parse(url);
        Class clazz = UrlRouter.getActivityClass(url);

        // The application context only supplies the package for the component, and the activity
        // passed in performs the start.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, DeviceInfoUtil.getAppContext(), clazz);

        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, reqcode);

        TransitionUtils.applyTransition(activity, transitionType);
    }

    /**
     * Behaves like the overload above with PUSH_IN fixed as the transition.
     */
    public static void navigateForResult(Activity activity, String url, int reqcode, Bundle extras) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastNavigationTime < NAV_THROTTLE_MS) {
            lastNavigationTime = currentTime;
            return;
        }

        lastNavigationTime = currentTime;

        final Uri uri = Uri.parse(url);
        Class clazz = UrlRouter.getActivityClass(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri, DeviceInfoUtil.getAppContext(), clazz);

        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, reqcode);

        TransitionUtils.applyTransition(activity, TransitionType.PUSH_IN);
    }

    public static void navigateWithTransition(String url, TransitionType transitionType) {
        navigate(url, transitionType);
    }

    /**
     * A router URL is navigated to; any other action goes to the goto dispatcher.
     */
    public static boolean handleGoto(String action) {
        // The null check must come first because getActivityClass calls substring on the string. A
        // routable URL returns true even when the throttle inside navigate drops it.
        if (action != null && getActivityClass(action) != null) {
            navigate(action);
            return true;
        }
        Activity activity = AppManager.getInstance().getCurrentActivity();
        // Null and any other string go to GotoLauncher with the current activity or, if none, the
        // application context. GotoLauncher's answer is returned as is.
        return GotoLauncher.launch(action, activity != null ? activity : DeviceInfoUtil.getAppContext());
    }

    /**
     * The action that leads a signed-out user to sign in.
     */
    public static String getLoginGoto() {
        return signInUpUrl();
    }

    public static Class getActivityClass(@NonNull String url) {
        // The key is everything before the first '?', or the whole string when there is none. For
        // example, SEARCH_SCHEME + "?x=1" yields SEARCH_SCHEME. A '?' at index 0 counts as absent
        // because the test is > 0, and the match is exact, so a trailing slash returns null.
        String key = url.substring(0, url.indexOf("?") > 0 ? url.indexOf("?") : url.length());
        return routes.get(key);
    }

    /**
     * The loop compares classes by identity and stops at the first match. It returns null for a
     * class that has no route.
     */
    public static String getUrl(@NonNull Class claz) {
        String rs = null;

        for (Map.Entry<String, Class> entry : routes.entrySet()) {
            if (entry.getValue() == claz) {
                rs = entry.getKey();
                break;
            }
        }

        return rs;
    }

}
