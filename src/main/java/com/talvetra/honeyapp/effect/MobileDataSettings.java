/*
 * Reports whether transfers may proceed: true on Wi-Fi, otherwise the saved mobile-data preference
 * read with true as fallback.
 */
package com.talvetra.honeyapp.effect;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class MobileDataSettings {

    /**
     * 移动数据开关状态
     *
     * @return 开关状态
     */
    public static boolean isMobileDataAllowed() {

        boolean allowAutoDownload = DeviceUtils.isWifiConnected() ||
                FeaturePreferences.getBoolean("KEY_USER_SETTINGS_3G_4G_ENABLE", true);

        // Every call also pushes the result into the shared rotate-notify state.
        ObservableStates.RotateNotifyState.getInstance().setRotateNotifyValid(allowAutoDownload);
        return allowAutoDownload;
    }

}
