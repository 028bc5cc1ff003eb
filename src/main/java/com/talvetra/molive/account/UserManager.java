/*
 * Singleton holding the current user's session, login type, session status and profile. The
 * session is saved as Gson JSON passed through Codec.c under one preference key, with the status
 * under another. loadSessionPreference reads the session back through Codec.b and restores
 * sessionStatus and loginType. Login goes through applyLogin, which fills and saves the session,
 * refreshes the profile and resets message storage. onLogout clears tasks, the profile and the
 * stored session before notifying the UserListener. Profiles are also cached per user id in a
 * separate SharedPreferences file, where cleanExpiredProfiles drops entries older than five days.
 */
package com.talvetra.molive.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.SharedPreferencesCompat;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.LogoutDeviceRequest;
import com.talvetra.honeyapp.api.beans.AccountLogoutDevice;
import com.talvetra.honeyapp.api.beans.UserBackupIms;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.beans.UserProfileIndex;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.profile.MyProfileApi;
import com.talvetra.honeyapp.api.profile.ProfileIndexApi;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.db.AtomicMapManager;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.effect.AppConfigManager;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionConfig;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.statistic.event.EventValues;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.molive.foundation.util.jni.Codec;
import com.talvetra.molive.im.util.SessionServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {
    /**
     * Name of the SharedPreferences file that holds profile JSON keyed by user id.
     */
    private static final String PREF_USER_INFO = "hani_local_user_info";
    /**
     * Mirrors the session's user type. LOGIN_TYPE_0 makes getSession reload from preferences on
     * every call, and LOGIN_TYPE_0 or LOGIN_TYPE_4 makes isGuest true.
     */
    private int loginType = LOGIN_TYPE_0;
    /**
     * Set to STATUS_1 by applyLogin, to STATUS_2 by clearSessionPreference, or from the stored
     * status key by loadSessionPreference; isLoggedIn compares it with STATUS_1.
     */
    private int sessionStatus = STATUS_0;
    private Context context = DeviceInfoUtil.getAppContext();
    private HashMap<String, List<String>> relations = new HashMap<>();
    /**
     * Volatile so that unsynchronized readers such as getNick and getSessionId see the session set
     * by the synchronized loaders.
     */
    private volatile UserSession session = null;
    private ConnectionConfig config = null;
    /**
     * Passed to the session as its channel flag on login.
     */
    private String deviceTag = "";
    private double latitude = -1;
    private double longitude = -1;

    public static final int LOGIN_TYPE_0 = 0;

    public static final int LOGIN_TYPE_1 = 1;

    public static final int LOGIN_TYPE_2 = 2;

    public static final int LOGIN_TYPE_3 = 3;

    public static final int LOGIN_TYPE_4 = 4;

    public static final int LOGIN_TYPE_5 = 5;

    public static final int LOGIN_TYPE_6 = 6;

    public static final int LOGIN_TYPE_7 = 7;

    public static final int STATUS_1 = 1; //已登录

    public static final int STATUS_2 = 2; //未登录

    public static final int STATUS_0 = 0;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UserManager instance = null;
    private static TaggedLogger LOG = new TaggedLogger(UserManager.class
            .getSimpleName());
    private TaggedLogger connLog = new TaggedLogger("Im_User_Connection");


    private String miPushRegId;

    /**
     * Holds a single listener, which setListener replaces. It receives onSynced when app config is
     * ready and onLogoutDone after logout.
     */
    private UserListener listener;

    /**
     * 个人信息
     */
    private UserProfileMy.DataEntity profile;
    private SessionServiceHelper.ServiceToken imStatus;

    public SQLiteDatabase database = null;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two managers.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
        connLog.info("create user");
        loginType = LOGIN_TYPE_0;
        // The tag is the first three characters of StringUtils.digest over the device model,
        // device id, SDK version and "android:" plus the build number.
        deviceTag = StringUtils.digest(
                DeviceInfoUtil.getDeviceModel()
                        + DeviceId.getDeviceId()
                        + DeviceInfoUtil.getSdkVersion()
                        + "android:" + DeviceInfoUtil.getAppBuildNumber()).substring(
                0, 3);
    }

    /**
     * Restores the session, refreshes the profile only if the stored status says logged in, and
     * always registers for the config-ready callback.
     */
    public void initUser() {
        connLog.info("initUser-->pos 1");
        session = loadSessionPreference();
        if(isLoggedIn()){
            refreshProfile();
        }
        registerSyncCallback();
    }

    /**
     * notifySynced reads the listener field when onReady runs, not when fetch is called, so a
     * listener set afterwards still gets onSynced.
     */
    private void registerSyncCallback() {
        AppConfigManager.getInstance().fetch(new AppConfigManager.ConfigReadyListener() {
            @Override
            public void onReady() {
                notifySynced();
            }
        });
    }

    /**
     * While loginType is LOGIN_TYPE_0, each call reloads the session, and loading sets loginType
     * to the stored user type. Example: a stored type of 1 makes the next call skip the reload; a
     * stored type of 0 keeps reloading every time.
     */
    public synchronized UserSession getSession() {
        if(loginType == LOGIN_TYPE_0) {
            session = loadSessionPreference();
            return session;
        }else {
            return session;
        }
    }

    /**
     * Acts only when both loginData and a session exist; loadSessionPreference returns an empty
     * UserSession instead of null, so the session is normally present. The session is filled
     * before afterLogin saves it.
     */
    private synchronized void applyLogin(final UserLogin.DataEntity loginData) {
        LOG.debug("setSession ----start");
        LOG.debug("data != null?" + (loginData != null));
        LOG.debug("mSession != null?" + (session != null));
        if (loginData != null && session != null) {
            loginType = loginData.getLogin_type();
            sessionStatus = STATUS_1;
            session.updateFromLogin(loginData, deviceTag, loginType);
            registerSyncCallback();
            //自动拉取新个人信息
            refreshProfile();

            afterLogin(loginData);
            AtomicMapManager.getInstance().resetHelper();
        }
        LOG.debug("setSession ----end");
    }

    public void setListener(UserListener l) {
        listener = l;
    }

    /**
     * By this point applyLogin has set the status to STATUS_1, so the login event is tracked
     * unless the login type is 0 or 4. The message table is reset for every login.
     */
    private synchronized void afterLogin(UserLogin.DataEntity userLogin) {

        saveSessionPreference();


        EventReporter.getInstance().setUserInfo(userLogin.getUserid(), userLogin.getNick());
        if (!isGuest() && isLoggedIn()) {
            EventReporter.getInstance().trackEvent("Event_Login_Stat", EventValues.buildLoginValues());
        }
        DBHelperFactory.resetMessageTable();

    }


    public interface UserListener {

        void onSynced();

        void onLogoutDone();
    }

    private void notifySynced() {
        if (listener != null) listener.onSynced();
    }

    /**
     * Fetches the profile index for userId; in the filter step it overwrites is_following with
     * relation, stores the result through the request and returns true.
     */
    public void updateFollowing(String userId, final int relation) {
        final ProfileIndexApi request = new ProfileIndexApi(userId, "");
        request.holdBy((LifeHolderOwner) null).execute(new BeanCallback<UserProfileIndex>() {
            @Override
            public boolean filter(UserProfileIndex data) {
                return applyFollowing(data);
            }

            private boolean applyFollowing(UserProfileIndex data) {
                data.getData().setIs_following(relation);
                request.storeProfileIndex(userId, data);
                return true;
            }
        });
    }

    /**
     * Same flow as updateFollowing, but it writes the is_block field.
     */
    public void updateBlock(String userId, final int relation) {
        final ProfileIndexApi request = new ProfileIndexApi(userId, "");
        request.holdBy((LifeHolderOwner) null).execute(new BeanCallback<UserProfileIndex>() {
            @Override
            public boolean filter(UserProfileIndex data) {
                return applyBlock(data);
            }

            private boolean applyBlock(UserProfileIndex data) {
                data.getData().setIs_block(relation);
                request.storeProfileIndex(userId, data);
                return true;
            }
        });
    }


    /**
     * Guests (login type 0 or 4) are skipped; every other user triggers a fetch that replaces
     * profile.
     */
    public void refreshProfile() {
        if (!isGuest()) {
            fetchProfile(true);
        }
    }

    public UserProfileMy.DataEntity getProfile() {
        return profile;
    }

    /**
     * Reads the per-user SharedPreferences entry, not the in-memory profile, and returns null when
     * no bean is parsed.
     */
    public UserProfileMy.DataEntity getCachedProfile() {
        UserProfileMy bean = loadLocalProfile();
        return bean == null ? null : bean.getData();
    }

    public void login(UserLogin.DataEntity userSession) {
        applyLogin(userSession);
    }

    /**
     * Behaves the same as login, since both call applyLogin, which saves the session whenever it
     * applies the login.
     */
    public void loginAndSave(UserLogin.DataEntity userSession) {
        applyLogin(userSession);
    }


    /**
     * Goes through getSession, so it may reload from preferences; the empty string is returned
     * only when getSession gives null.
     */
    public String getUserId() {
        return getSession() != null ? getSession().getUserId() : "";
    }

    /**
     * Reads the field directly without reloading, unlike getUserId.
     */
    public String getNick() {
        return session != null ? session.getNick() : "";
    }

    public String getSessionId() {
        if (session != null) {
            LOG.debug("getSessionid");
            return session.getSessionId();
        }
        LOG.debug("getSessionid:empty ");
        return "";
    }

    /**
     * A fresh manager with nothing stored has login type 0 and so counts as a guest.
     */
    public boolean isGuest() {
        return readLoginType() == LOGIN_TYPE_4 || instance.readLoginType() == LOGIN_TYPE_0;
    }

    /**
     * 返回当前用户的登录状态
     *
     * @see #STATUS_1
     * @see #STATUS_0
     * @see #STATUS_2
     */
    public boolean isLoggedIn() {
        // readSessionStatus first loads the session if none is held, which can update
        // sessionStatus from preferences.
        return readSessionStatus() == STATUS_1;
    }


    /**
     * The per-user profile cache file is left untouched.
     */
    private void clearProfile() {
        profile = null;

        clearSessionPreference();
    }



    /**
     * Kept only in memory and not saved with the session.
     */
    public void setConfig(ConnectionConfig config) {
        storeConfig(config);
    }

    public ConnectionConfig getConfig() {
        return getStoredConfig();
    }

    public String getDeviceTag() {
        return readDeviceTag();
    }

    public int getLoginType() {
        return readLoginType();
    }

    /**
     * 获取DeviceTag,3位字符
     */
    private String readDeviceTag() {
        return deviceTag;
    }

    /**
     * 登录类型
     */
    private synchronized int readLoginType() {
        return loginType;
    }

    /**
     * 返回会话状态
     */
    private synchronized int readSessionStatus() {
        // Lazy load, so the first status check after startup reflects the stored status rather
        // than the STATUS_0 default.
        if (session == null) {
            session = loadSessionPreference();
        }
        return sessionStatus;
    }

    private void storeConfig(ConnectionConfig config) {
        this.config = config;
    }


    private ConnectionConfig getStoredConfig() {
        return this.config;
    }


    /**
     * Stores the whole session through Codec.c under the session key and marks the stored status
     * STATUS_1 whether or not the session is filled. The read-back and second parse that follow
     * only feed debug logs of each IM server's host and port.
     */
    private synchronized void saveSessionPreference() {
        Gson gson = new Gson();
        String sessionString = gson.toJson(session);
        LOG.debug("saveSessionPreference empty:" + StringUtils.isEmpty(sessionString));
        String encodeSessionString = Codec.c(sessionString);
        LOG.debug("saveSessionPreference encodeSessionString empty:" + StringUtils.isEmpty(encodeSessionString));
        AppPreferences.putString("honey_aaaaa_bb", encodeSessionString);
        AppPreferences.putInt("honey_eeeee_bb", STATUS_1);

        String sessionStrings = Codec.b(
                AppPreferences.getString("honey_aaaaa_bb", ""));
        LOG.debug("saveSessionPreference sessionString empty:" + StringUtils.isEmpty(sessionStrings));
        UserSession ses = gson.fromJson(sessionString, UserSession.class);
        if (ses != null) {
            for(UserSessionIMServer im : ses.getIms()) {
                LOG.debug("saveSessionPreference getHost:" + im.getHost());
                LOG.debug("saveSessionPreference getPort:" + im.getPort());
            }
        } else {
            LOG.debug("saveSessionPreference ims null:");
        }
    }

    /**
     * @param data 一组im服务地址包
     */
    private synchronized void updateIms(List<UserBackupIms.DataEntity> data) {
        // Replaces the session's server list with new copies of each entry's host and port, then
        // saves, so the new servers are what the next load restores.
        List<UserSessionIMServer> rs = new ArrayList<>();
        for (UserBackupIms.DataEntity s : data) {
            UserSessionIMServer sEntity = new UserSessionIMServer();
            sEntity.setHost(s.getHost());
            sEntity.setPort(s.getPort());
            rs.add(sEntity);
        }

        session.setIms(rs);
        saveSessionPreference();
    }



    /**
     * Returns the stored session, or a new empty UserSession when nothing is stored, parsing
     * yields null, or any step throws, so callers never get null. sessionStatus and loginType are
     * restored only on the successful path, and the status defaults to STATUS_2 when its key is
     * missing.
     */
    private synchronized UserSession loadSessionPreference() {
        try {
            String sessionString = Codec.b(
                    AppPreferences.getString("honey_aaaaa_bb", ""));
            LOG.debug("getSessionPreference sessionString empty:"
                    + StringUtils.isEmpty(sessionString));
            if (!StringUtils.isEmpty(sessionString)) {
                Gson gson = new Gson();
                UserSession storedSession = gson.fromJson(sessionString,
                        UserSession.class);
                if (storedSession != null) {
                    LOG.debug("getSessionPreference getIms size:"
                            + storedSession.getIms().size());
                    for(UserSessionIMServer im : storedSession.getIms()) {
                        LOG.debug("getSessionPreference getHost:" + im.getHost());
                        LOG.debug("getSessionPreference getPort:" + im.getPort());
                    }
                    sessionStatus = AppPreferences.getInt(
                            "honey_eeeee_bb", STATUS_2);
                    loginType = storedSession.getUserType();
                    return storedSession;
                } else {
                    return new UserSession();
                }
            } else {
                return new UserSession();
            }
        } catch (Exception e) {
            // Clearing the value makes the next load find nothing stored and return an empty
            // session without parsing again.
            AppPreferences.putString("honey_aaaaa_bb", "");
            return new UserSession();
        }
    }

    /**
     * Resets stored and in-memory state to logged out: status STATUS_2 and login type 0, so
     * getSession then reloads from the now empty key. The session object is kept, but its session
     * id becomes empty.
     */
    private void clearSessionPreference() {
        AppPreferences.putString("honey_aaaaa_bb", "");
        AppPreferences.putInt("honey_eeeee_bb", STATUS_2);
        sessionStatus = STATUS_2;
        loginType = LOGIN_TYPE_0;
        database = null;
        session.setSessionId("");
    }

    /**
     * fetchProfile is called only with update true, through refreshProfile.
     */
    private void fetchProfile(final boolean update) {
        MyProfileApi request = new MyProfileApi();
        request.holdBy((LifeHolderOwner) null).execute(new BeanCallback<UserProfileMy>() {
            @Override
            public void onSuccess(UserProfileMy data) {
                super.onSuccess(data);
                storeProfile(data);
            }

            @Override
            public boolean filter(UserProfileMy data) {
                return applyProfile(data);
            }

            // With update true, profile becomes bean.getData() and false is returned. With update
            // false, a bean with data sets profile and returns true; anything else clears profile
            // and returns false.
            private boolean applyProfile(UserProfileMy bean) {
                if (update) {
                    profile = bean.getData();
                } else if (bean != null && bean.getData() != null) {
                    profile = bean.getData();
                    return true;
                } else {
                    profile = null;
                }

                return false;
            }

            // Sets profile from the bean's data on success, separately from the filter step.
            protected void storeProfile(UserProfileMy data) {
                profile = data.getData();
            }

            @Override
            public void onError(int ec, String em) {
            }
        });
    }

    /**
     * Reads the JSON saved by saveLocalProfile under the current user id, using an empty string
     * when no entry exists.
     */
    private UserProfileMy loadLocalProfile() {
        SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO,
                Context.MODE_PRIVATE);
        String json = sp.getString(getUserId(), "");
        UserProfileMy bean = GsonHelper.getInstance().fromJson(
                json, UserProfileMy.class);
        return bean;
    }

    /**
     * Stamps local_save_time so that cleanExpiredProfiles can age the entry, then commits
     * synchronously; beans without data are ignored.
     */
    public void saveLocalProfile(UserProfileMy bean) {
        if (bean != null && bean.getData() != null) {
            bean.getData().setLocal_save_time(System.currentTimeMillis());
            SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
            sp.edit().putString(getUserId(), bean.getDataString()).commit();
        }
    }

    /**
     * Removes entries saved more than 1000*60*60*24*5 = 432,000,000 ms (five days) ago, a value
     * that still fits in an int. Example: an entry six days old has an age of 518,400,000 ms and
     * is removed, while one four days old stays. Each removal is applied with its own editor.
     */
    public void cleanExpiredProfiles() {
        SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        long curTime = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            UserProfileMy bean = GsonHelper.getInstance().fromJson((String) entry.getValue(),
                    UserProfileMy.class);
            if ((curTime - bean.getData().getLocal_save_time()) > (1000 * 60 * 60 * 24 * 5)) {       //过期
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(entry.getKey());
                SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
            }
        }
    }

    /**
     * Changes only the in-memory profile, which fetchProfile must already have loaded; neither the
     * local cache nor the stored session is updated.
     */
    public void setNick(String nick) {
        this.profile.setName(nick);
    }

    public void setIntro(String intro) {
        this.profile.setIntro(intro);
    }

    /**
     * Status 0 also posts a device logout request. The local cleanup runs at once for every status
     * without waiting for that request: tasks are cleared, then the profile and stored session,
     * then onLogoutDone is called.
     */
    public void onLogout(int status, String errmsg) {
        EventReporter.getInstance().trackEvent("Event_Logout_Stat", EventValues.buildLogoutValues(status));
        if (status == 0) {
            new LogoutDeviceRequest().post(new ApiCallback<AccountLogoutDevice>() {
                @Override
                public void onSuccess(AccountLogoutDevice bean) {
                    super.onSuccess(bean);
                }

                @Override
                public void onError(int ec, String em) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

        TaskManager.getInstance().clearTasks();
        clearProfile();
        connLog.info("logout");
        if (listener != null) {
            listener.onLogoutDone();
        }
    }

    /**
     * Delegates to SessionServiceHelper and reads no state of this manager.
     */
    public boolean isPushEnabled() {
        return SessionServiceHelper.isSessionReady();
    }

    public void setMiPushRegId(String mMiPushRegId) {
        this.miPushRegId = mMiPushRegId;
    }
}
