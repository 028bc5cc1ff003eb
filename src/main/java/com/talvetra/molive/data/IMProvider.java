/*
 * A content provider that does its work only through call(): its insert, query, update and delete
 * touch no storage. call() blocks until a user is logged in with a non-empty id. It then maps the
 * method name to a type code and posts the caller's Bundle as a Message to a handler on a
 * dedicated looper thread, which the constructor starts. That handler runs each message under
 * callLock and passes the data to the global-message processor, the user logout path, the IM
 * service binder or the global-set processor. call() returns as soon as the message is queued, so
 * its reply never reflects the processing outcome.
 */
package com.talvetra.molive.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.data.message.IMConstants;
import com.talvetra.molive.im.packethandler.msg.IMGlobalMessageProcessor;
import com.talvetra.molive.im.packethandler.set.GlobalSetProcessor;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IMProvider extends ContentProvider {

    public static final String locationLatKey = "KEY_LOCATION_LAT";
    public static final String locationLngKey = "KEY_LOCATION_LNG";
    /**
     * The logout handler reads an int code under logoutEcKey, defaulting to 405, and a message
     * string under logoutEmKey, defaulting to empty.
     */
    public static final String logoutEcKey = "KEY_LOGOUT_EC";
    public static final String logoutEmKey = "KEY_LOGOUT_EM";
    /**
     * Appended as the single path segment of the provider URI built by getContentUri.
     */
    public static final String webAppsPath = "webapps";
    /**
     * Dispatch codes are consecutive from 0x1001: global message 0x1001, logout 0x1002, IM server
     * 0x1003, location 0x1004, global set 0x1005. They only need to be distinct from each other
     * within DispatchHandler.
     */
    private static final int MSG_GLOBAL_MESSAGE = 0x1001;
    private static final int MSG_IM_LOGOUT = MSG_GLOBAL_MESSAGE + 1;
    private static final int MSG_IM_SERVER = MSG_IM_LOGOUT + 1;
    private static final int MSG_LOCATION = MSG_IM_SERVER + 1;
    private static final int MSG_GLOBAL_SET = MSG_LOCATION + 1;
    private TaggedLogger logger = new TaggedLogger(IMProvider.class.getSimpleName());
    private SQLiteDatabase database;
    private UriMatcher uriMatcher;

    /**
     * Assigned on the dispatcher thread and polled by call() on the caller's thread; volatile
     * makes that assignment visible, so the yield loop in call() can end.
     */
    private volatile DispatchHandler dispatchHandler = null;
    private Thread dispatcherThread = null;

    private boolean handlerReady = false;

    /**
     * Held for the whole body of each handled message, so processing of dispatched bundles does
     * not overlap.
     */
    private Lock callLock = new ReentrantLock();

    /**
     * The dispatcher thread is started here, at construction, so it is already running before any
     * call() arrives.
     */
    public IMProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        startDispatcher();
    }

    /**
     * Creates and starts the thread only while dispatcherThread is null, so a second call does
     * nothing. The handler exists only after the new thread has prepared its Looper, which is why
     * call() waits for dispatchHandler.
     */
    private void startDispatcher() {
        boolean needRestart = false;
        if (dispatcherThread == null) {
            needRestart = true;
            dispatcherThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    dispatchHandler = new DispatchHandler(Looper.myLooper());
                    handlerReady = true;
                    Looper.loop();
                }
            }, "DispatcherThread");
        }

        if (needRestart) {
            dispatcherThread.start();
        }

    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * All three must hold: an application context exists, UserManager reports a login, and the
     * user id is non-empty.
     */
    private boolean isAccountReady() {
        return DeviceInfoUtil.getAppContext() != null &&
                UserManager.getInstance().isLoggedIn() && !StringUtils.isEmpty((CharSequence) UserManager.getInstance().getUserId());
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + ProviderAuthorities.getImAuthority())
                .buildUpon().appendPath(webAppsPath).build();
    }

    /**
     * Rethrows SQLite failures unchecked after printing the trace, so a failed statement aborts
     * the caller instead of being ignored.
     */
    private void execSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Reports the URI's own string form as its type.
     */
    @Override
    public String getType(Uri uri) {
        return uri.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uriMatcher.match(uri);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        uriMatcher.match(uri);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uriMatcher.match(uri);
        return 0;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        int type = -1;
        logger.log("call-->pos 1");
        if (extras != null) {
            // Parcelable values in the extras are unmarshalled lazily; pointing the Bundle at this
            // class loader lets the processors read this app's own classes from it.
            extras.setClassLoader(getClass().getClassLoader());
        }
        logger.log("call-->pos 2");

        //wait for account isReady;
        while (!isAccountReady()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }

        // Rechecks the id after the wait; a null id or any failure reading it yields a reply with
        // HAS_VALID_RETURN false, and nothing is dispatched.
        try {
            String currentId = UserManager.getInstance().getUserId();

            if (currentId == null) {
                Bundle retBundle = new Bundle();
                retBundle.putBoolean(IMConstants.HAS_VALID_RETURN, false);
                return retBundle;
            }
        } catch (Throwable e) {
            Bundle retBundle = new Bundle();
            retBundle.putBoolean(IMConstants.HAS_VALID_RETURN, false);
            return retBundle;
        }

        // Method names map to type codes; note that location is 3 and global set is 4. An
        // unmatched name keeps type -1, skips both the wait and the dispatch, and returns null.
        switch (method) {
            case IMConstants.IMGlobalMessageKeys.HANDLER:
                type = 0;
                break;
            case IMConstants.IMGlobalMessageKeys.IM_LOGOUT:
                type = 1;
                break;
            case IMConstants.IMServerKeys.HANDLER:
                type = 2;
                break;
            case IMConstants.IMGlobalSetKeys.HANDLER:
                type = 4;
                break;
            case IMConstants.LocationServerKeys.HANDLER:
                type = 3;
                break;
        }

        // Spins until the dispatcher thread has published its handler; this loop is entered only
        // for a recognised method.
        while (type != -1 && dispatchHandler == null) {
            Thread.yield();
        }

        Bundle retBundle = null;

        // Each type posts a fresh Message carrying the extras. sendMessage appends to the looper's
        // queue, so messages are processed one at a time in the order they were posted.
        switch (type) {
            case 0:
                Message msg = new Message();
                msg.what = MSG_GLOBAL_MESSAGE;
                msg.setData(extras);
                dispatchHandler.sendMessage(msg);
                retBundle = new Bundle();
                retBundle.putBoolean(IMConstants.HAS_VALID_RETURN, true);
                break;
            case 1:
                Message msg1 = new Message();
                msg1.what = MSG_IM_LOGOUT;
                msg1.setData(extras);
                dispatchHandler.sendMessage(msg1);
                break;
            case 2:
                logger.log("call-->pos 5");
                Message msg2 = new Message();
                msg2.what = MSG_IM_SERVER;
                msg2.setData(extras);
                dispatchHandler.sendMessage(msg2);
                break;
            case 3:
                logger.log("call-->pos 6");
                Message msg3 = new Message();
                msg3.what = MSG_LOCATION;
                msg3.setData(extras);
                dispatchHandler.sendMessage(msg3);
                break;
            case 4:
                logger.log("call-->pos 3");
                Message msg4 = new Message();
                msg4.what = MSG_GLOBAL_SET;
                msg4.setData(extras);
                dispatchHandler.sendMessage(msg4);
                retBundle = new Bundle();
                retBundle.putBoolean(IMConstants.HAS_VALID_RETURN, true);
                break;
        }
        return retBundle;
    }

    /**
     * Runs on the dispatcher thread's Looper, so every handled message executes off the caller's
     * thread.
     */
    private class DispatchHandler extends Handler {

        public DispatchHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            callLock.lock();
            switch (msg.what) {
                case MSG_GLOBAL_MESSAGE:
                    logger.log("IMProvider-->handlerMessage:pos 1");
                    IMGlobalMessageProcessor.processIMPacket(msg.getData());
                    break;
                case MSG_IM_LOGOUT:
                    logger.log("IMProvider-->handlerMessage:pos 2");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        logger.log("IMProvider-->handlerMessage:pos 3");
                        // Message.getData creates an empty Bundle when none was set, so a logout
                        // call with null extras, or without either key, calls onLogout(405, "").
                        UserManager.getInstance().onLogout(bundle.getInt(logoutEcKey, 405), bundle.getString(logoutEmKey, ""));
                    }
                    break;
                case MSG_IM_SERVER:
                    logger.log("IMProvider-->handlerMessage:pos 4");
                    // The IM server message ignores its data and only asks AppManager to bind the
                    // IM service.
                    AppManager.getInstance().bindImService();
                    break;
                case MSG_GLOBAL_SET:
                    logger.log("IMProvider-->handlerMessage:pos 6");
                    GlobalSetProcessor.processIMPacket(msg.getData());
                    break;
            }
            callLock.unlock();
        }
    }
}
