package com.talvetra.momo.sdk.auth.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.talvetra.momo.sdk.auth.SdkConstants;

/**
 * Device and app facts for the authorization page.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Query parameters naming the calling app, appended to the authorization URL. */
    public static String getExtraAuthParams(Context context) {
        return "&" + SdkConstants.THIRD_PARTY_PACKAGE_NAME_KEY + "=" + Uri.encode(context.getPackageName())
                + "&" + SdkConstants.KEYSTORE_SIGNATURE_KEY + "="
                + Uri.encode(SignatureVerifier.getSignatureDigest(context));
    }
}
