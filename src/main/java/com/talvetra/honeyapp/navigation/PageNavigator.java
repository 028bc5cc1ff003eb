package com.talvetra.honeyapp.navigation;

import android.app.Activity;

import com.talvetra.framework.utils.TransitionAnim;
import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.router.UrlRouter;

/**
 * Opens the pages that lie over the camera: the camera's timeline button opens the video
 * timeline, which comes up from the bottom (and goes down again when it finishes).
 */
public class PageNavigator {

    public static String getDefaultPage() {
        return UrlRouter.timelineListUrl();
    }

    public static void open(String page, TransitionAnim.Type type) {
        UrlRouter.navigate(page, TransitionUtils.TransitionType.NONE);
        Activity current = AppManager.getInstance().getCurrentActivity();
        if (current != null && type == TransitionAnim.Type.PRESENT_UP) {
            current.overridePendingTransition(R.anim.honey_present_up, 0);
        }
    }
}
