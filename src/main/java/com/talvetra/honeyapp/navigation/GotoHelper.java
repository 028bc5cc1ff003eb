/*
 * Turns profile and suggestion targets into router URLs through UrlRouter, and hands URLs back to
 * UrlRouter to open. A caller can therefore build a goto now and start it later.
 */
package com.talvetra.honeyapp.navigation;

import android.os.Bundle;

import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.utils.navigation.NavigationMode;
import com.talvetra.honeyapp.router.UrlRouter;

/**
 * Builds the in-app gotos (router URLs) that lists and comments open, and starts them.
 */
public class GotoHelper {

    public static String buildSelfProfileGoto(String hid, String nick) {
        return UrlRouter.myProfileUrl(hid, nick);
    }

    public static String buildUserProfileGoto(String hid, String nick) {
        return UrlRouter.otherProfileUrl(hid, nick);
    }

    /**
     * The position and the canLoadMore flag go into the URL as given.
     */
    public static String createSuggestGoto(int position, boolean canLoadMore) {
        return UrlRouter.suggestTimelineUrl(position, canLoadMore);
    }

    public static void startGoto(String gotoUrl) {
        UrlRouter.navigate(gotoUrl);
    }

    public static void startGoto(String gotoUrl, Bundle extras, NavigationMode mode) {
        // This overload opens the page with a push-in transition and the given extras.
        UrlRouter.navigate(gotoUrl, extras, TransitionUtils.TransitionType.PUSH_IN);
    }
}
