package com.talvetra.honeyapp.foundation.base;

import android.app.Application;

import com.talvetra.framework.utils.PreferenceUtil;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.xptr.screen.ScreenUtil;
import com.talvetra.honeyapp.foundation.image.ImageLoader;

/**
 * Starts the foundation pieces that wait for the application context: the screen metrics, the default
 * preferences, the toaster and the image loader. AppManager.init calls it once, in the main process.
 */
public class FoundationInitializer {

    public static void init(Application application) {
        ScreenUtil.init(application);
        PreferenceUtil.initDefault(application);
        MessageToaster.initialize(application);
        ImageLoader.init(application);
    }
}
