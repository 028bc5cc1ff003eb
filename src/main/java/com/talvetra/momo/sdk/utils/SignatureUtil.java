/*
 * Hashes package signing certificates with Md5Util. getSignatures fingerprints the calling app for
 * outgoing requests, and verifySignature tests whether another package carries a certificate
 * matching an expected MD5 hex string.
 */
package com.talvetra.momo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

public final class SignatureUtil {
    public static final String getSignatures(Context context) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getApplicationContext()
                    .getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        // Hashes are appended in certificate order with no separator, so one certificate gives 32
        // characters and two give 64. Each raw signature is also logged through MLog.d.
        for (Signature signature : packageInfo.signatures) {
            builder.append(Md5Util.md5Hex(signature.toByteArray()));
            MLog.d(signature.toCharsString());
        }
        return builder.toString();
    }

    /**
     * Returns true as soon as one certificate's hash equals marketSign. An empty argument, an
     * unknown package or a package with no signatures gives false.
     */
    public static boolean verifySignature(Context context, String callerPkg, String marketSign) {
        if (!TextUtils.isEmpty(callerPkg) && !TextUtils.isEmpty(marketSign)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(callerPkg, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            if (pi.signatures != null && marketSign != null) {
                for (Signature sign : pi.signatures) {
                    // The comparison is case-sensitive and md5Hex emits lowercase, so marketSign
                    // must be lowercase hex to match.
                    if (marketSign.equals(Md5Util.md5Hex(sign.toByteArray())))
                        return true;
                }
            }
        }
        return false;
    }
}
