/*
 * Fetches app configuration from the server, keeps it in memory and as JSON in FeaturePreferences,
 * and builds the IM server list from it. fetch posts the request. On a reply that carries data, it
 * saves the config, notifies the listener, and passes log upload limits to LogUploader. getConfig
 * returns the in-memory copy, or else parses the saved JSON, so config from an earlier successful
 * fetch is available after a restart. getImBackups puts a built-in server ahead of the servers
 * listed in the config.
 */
package com.talvetra.honeyapp.effect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.ConfigAppGetRequest;
import com.talvetra.honeyapp.api.beans.ConfigAppGet;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.statistic.LogUploader;
import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.account.UserSessionIMServer;

import java.util.ArrayList;
import java.util.List;

public final class AppConfigManager {

    /**
     * fetch sends no request when the login type equals this value.
     */
    private static final int LOGIN_STATE_CODE = 4;

    /**
     * Created on the first getInstance call.
     */
    static AppConfigManager instance;

    /**
     * Null until saveConfig runs or getConfig parses the saved JSON.
     */
    private ConfigAppGet.DataEntity config;

    public static final String CONFIG_KEY = "AppConfigs";

    TaggedLogger log = new TaggedLogger(this.getClass().getSimpleName());

    public static AppConfigManager getInstance() {
        if (null == instance) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public void fetch(final ConfigReadyListener appConfigReady) {
        int loginType = UserManager.getInstance().getLoginType();
        // When the request is skipped, the listener is never called.
        if (loginType == LOGIN_STATE_CODE) {
            return;
        }
        new ConfigAppGetRequest("1,2,3,4,5,6,7,8")
                .holdBy(null)
                .post(new ApiCallback<ConfigAppGet>() {
                    @Override
                    public void onSuccess(ConfigAppGet bean) {
                        // The listener runs only after the config is saved, so getConfig called
                        // inside onReady returns the new data.
                        if (bean != null && bean.getData() != null) {
                            saveConfig(bean.getData());
                            if (appConfigReady != null) {
                                appConfigReady.onReady();
                            }
                        }
                        // The LogUploader setters are called only when the reply carries the seven
                        // section.
                        if (bean != null && bean.getData() != null && bean.getData().getSeven() != null) {
                            LogUploader.setCount(bean.getData().getSeven().getLog_count_limit());
                            LogUploader.setDelay(bean.getData().getSeven().getLog_time_interval());
                        }
                    }

                    @Override
                    public void onError(int code, String err) {
                    }
                });
    }

    public interface ConfigReadyListener {
        void onReady();
    }

    public ConfigAppGet.DataEntity getConfig() {
        // After a successful parse, the config stays in memory. Empty or unparsable JSON leaves
        // config null, so the next call tries the parse again.
        if (config == null) {
            Gson gson = new Gson();
            String configJson = FeaturePreferences.getString(CONFIG_KEY, "");
            try {
                if (!TextUtils.isEmpty(configJson)) {
                    config = gson.fromJson(configJson, ConfigAppGet.DataEntity.class);
                }
            } catch (Exception e) {
            }
        }
        return config;
    }

    public BackupIms getImBackups() {
        log.debug((Object)"getImBackUps");
        ConfigAppGet.DataEntity config = AppConfigManager.getInstance().getConfig();
        List<UserSessionIMServer> ims = new ArrayList<UserSessionIMServer>();
        UserSessionIMServer defaultGlobal = new UserSessionIMServer();
        // honeyapp.im.host / honeyapp.im.port point the built-in server elsewhere (the stand-in on loopback)
        defaultGlobal.setHost(System.getProperty("honeyapp.im.host", "203.0.113.10"));
        // Integer.getInteger falls back to 5223 when the property is absent or is not an integer.
        defaultGlobal.setPort(Integer.getInteger("honeyapp.im.port", 5223));
        ims.add(defaultGlobal);
        // Config servers are appended after the default, so the built-in server always comes
        // first.
        if (config != null && config.getThree() != null && config.getThree().getIm() != null) {
            for (ConfigAppGet.DataEntity.Three.IMEntity imEntity : config.getThree().getIm()) {
                log.debug((Object)(">>>>:" + imEntity.getHost() + "<>" + imEntity.getPort()));
                UserSessionIMServer server = new UserSessionIMServer();
                server.setHost(imEntity.getHost());
                server.setPort(imEntity.getPort());
                ims.add(server);
            }
        }

        BackupIms bkIms = null;
        // ims always holds the default server, so this branch always runs and the result is
        // non-null.
        if (ims != null && ims.size() != 0) {
            bkIms = new BackupIms();
            bkIms.setIms(ims);
        }

        return bkIms;
    }

    /**
     * Sets the in-memory copy, then stores its JSON under CONFIG_KEY, where getConfig finds it
     * after a restart.
     */
    private void saveConfig(ConfigAppGet.DataEntity data) {
        config = data;
        Gson gson = new Gson();
        String configJson = gson.toJson(config);
        FeaturePreferences.putString(CONFIG_KEY, configJson);
    }
}
