/*
 * Queries the Momo content provider at the URI chosen for this build and wraps its first row in a
 * SupportInfo. One shared instance is created lazily from the application context and holds the
 * parsed URI. querySupportInfo reads the support_api and package_name columns and returns null
 * unless both hold usable values. SupportInfo is a read-only value whose fields are set only by
 * that query.
 */
package com.talvetra.momo.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.momo.sdk.auth.SdkConstants;

/**
 * Momo平台支持信息查询
 */
public final class SupportQuery {
    /**
     * Single lazily created instance shared by every caller, guarded by the class lock in
     * getInstance.
     */
    private static SupportQuery instance;
    private Uri uri;
    private Context appContext;

    private SupportQuery(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no reference to an activity.
        this.appContext = context.getApplicationContext();
        // The URI is fixed at construction from SdkConstants.CURRENT_PROVIDER_URI, which follows
        // the release or dev switch in SdkConfig.
        uri = Uri.parse(SdkConstants.CURRENT_PROVIDER_URI);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * instance.
     */
    public static synchronized SupportQuery getInstance(Context context) {
        if (instance == null) {
            instance = new SupportQuery(context);
        }
        return instance;
    }

    /**
     * 读取相关安装应用的支持信息
     */
    public synchronized SupportInfo querySupportInfo() {
        ContentResolver resolver = appContext.getContentResolver();
        // A null cursor leads straight to the null return at the end.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            int apiIndex = cursor.getColumnIndex("support_api");
            int pkgNameIndex = cursor.getColumnIndex("package_name");
            // Only the first row is read; an empty cursor yields null.
            if (cursor.moveToFirst()) {
                int supportApi = cursor.getInt(apiIndex);
                String packageName = cursor.getString(pkgNameIndex);
                // A row with support_api of 0 or less, or with a null or empty package name,
                // counts as unsupported and yields null. For example, support_api 3 with package
                // com.talvetra.momo returns an info, while support_api 0 returns null.
                if (supportApi > 0 && packageName != null && packageName.length() > 0) {
                    // 返回MomoInfo对象，包含Momo报名和SupportApi版本信息
                    SupportInfo momoInfo = new SupportInfo();
                    momoInfo.packageName = packageName;
                    momoInfo.supportApi = supportApi;
                    return momoInfo;
                }
            }
        }
        return null;
    }

    /**
     * 通信API版本信息
     */
    public static final class SupportInfo {
        private String packageName;
        private int supportApi;

        public final String getPackageName() {
            return packageName;
        }

        public final int getSupportApi() {
            return supportApi;
        }

        /**
         * 表示是否支持以外跳的方式分享消息
         */
        public final boolean isSupported() {
            // Applies the same test as querySupportInfo, so any instance that query returns
            // reports true.
            return packageName != null && packageName.length() > 0 && supportApi > 0;
        }

        @Override
        public final String toString() {
            return "MomoInfo : PackageName = " + packageName + ", supportApi = " + supportApi;
        }
    }
}
