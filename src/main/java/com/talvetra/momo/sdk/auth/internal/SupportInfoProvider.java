/*
 * Reads the Momo content provider for the installed app's package name and support API level and
 * returns them as a ProviderSupportInfo, or null. A lazily created singleton keeps the application
 * context and the provider URI parsed from SdkConstants.CURRENT_PROVIDER_URI. getSupportInfo is
 * synchronized and delegates to querySupportInfo, which reads only the first row and closes the
 * cursor on every path where one was returned.
 */
package com.talvetra.momo.sdk.auth.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.momo.sdk.auth.SdkConfig;
import com.talvetra.momo.sdk.auth.SdkConstants;

/**
 * 提供Momo交叉通信支持信息
 */
public class SupportInfoProvider {

    private static SupportInfoProvider instance;
    String releaseUri = "content://com.talvetra.momo.sdkProvider/query/support";
    String devUri = "content://com.talvetra.momo.dev.sdkProvider/query/support";

    String activeUri = SdkConfig.isReleaseBuild() ? releaseUri : devUri;
    private Uri providerUri;

    private Context appContext;

    private SupportInfoProvider(Context context) {
        this.appContext = context.getApplicationContext();
        // The query URI comes from SdkConstants, which picks release or dev by the same SdkConfig
        // flag.
        providerUri = Uri.parse(SdkConstants.CURRENT_PROVIDER_URI);
    }

    /**
     * The first context passed is the one kept; later arguments are ignored.
     */
    public static synchronized SupportInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SupportInfoProvider(context);
        }
        return instance;
    }

    /**
     * 获得当前安装的Momo程序的相关信息
     * <p/>
     * 参见{@link ProviderSupportInfo}
     */
    public synchronized ProviderSupportInfo getSupportInfo() {
        return querySupportInfo(appContext);
    }

    /**
     * 通过Momo的ContentProvider获取相关信息
     */
    private ProviderSupportInfo querySupportInfo(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(providerUri, null, null, null, null);
        if (cursor != null) {
            int apiIndex = cursor.getColumnIndex("support_api");
            int pkgNameIndex = cursor.getColumnIndex("package_name");
            if (cursor.moveToFirst()) {
                int supportApi = cursor.getInt(apiIndex);
                String packageName = cursor.getString(pkgNameIndex);
                // Rejects rows with support_api of 0 or less or with a null or empty package name.
                // For example, support_api 2 with a non-empty name is returned, while support_api
                // 0 gives null.
                if (supportApi > 0 && packageName != null && packageName.length() > 0) {
                    // 返回MomoInfo对象，包含Momo报名和SupportApi版本信息
                    ProviderSupportInfo momoInfo = new ProviderSupportInfo();
                    momoInfo.setPackageName(packageName);
                    momoInfo.setSupportApi(supportApi);
                    // Closed before returning on success, and again below on every other path with
                    // a non-null cursor.
                    cursor.close();
                    return momoInfo;
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * 通信API版本信息
     */
    public static class ProviderSupportInfo {
        private String packageName;
        private int supportApi;
        private int reserved;

        /**
         * The setters are private, so only querySupportInfo in the outer class fills the fields
         * and callers get read-only values.
         */
        private void setPackageName(String value) {
            this.packageName = value;
        }

        public String getPackageName() {
            return this.packageName;
        }

        private void setSupportApi(int value) {
            this.supportApi = value;
        }

        public int getSupportApi() {
            return this.supportApi;
        }

        /**
         * 表示是否支持以外跳的方式分享消息
         */
        public boolean isSupported() {
            // Mirrors the filter in querySupportInfo, so any instance it returns reports true.
            return packageName != null && packageName.length() > 0 && supportApi > 0;
        }

        @Override
        public String toString() {
            return "MomoInfo : PackageName = " + packageName + ", supportApi = " + supportApi;
        }
    }
}
