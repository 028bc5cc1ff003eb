/*
 * Checks an installed app's signing certificates against an expected hex string and builds such a
 * string for the current app. verifySignature looks up the package with its signatures, and
 * matchSignatures compares the hex of each certificate's bytes with the expected value, where a
 * single match is enough. getSignatureDigest joins the hex of every certificate of the app's own
 * package.
 */
package com.talvetra.momo.sdk.auth.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.talvetra.momo.sdk.auth.SdkConstants;

public class SignatureVerifier {

    /**
     * 对外跳转到的应用进行签名校验
     *
     * @return 目标应用的签名不匹配返回false
     */
    public static boolean verifyPackageSignature(Context context, String pkgName) {
        String sign = SdkConstants.DEFAULT_SIGNATURE;
        return verifySignature(context, pkgName, sign);
    }

    /**
     * 对本应用的签名进行校验
     */
    public static boolean verifyOwnSignature(Context context) {
        return verifySignature(context, context.getPackageName(), "");
    }

    /**
     * 真正对应用进行签名校验
     *
     * @param pkgName    目标应用包名
     * @param destSign   目标应用签名摘要
     */
    public static boolean verifySignature(Context context, String pkgName, String destSign) {
        // An empty package name or expected value returns false before any package lookup.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(destSign)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return matchSignatures(packageInfo.signatures, destSign);

    }

    /**
     * 签名匹配过程
     *
     * @param signatures 签名列表
     * @param digest     目标签名摘要
     */
    private static boolean matchSignatures(Signature[] signatures, String digest) {
        if (signatures == null || digest == null) {
            return false;
        }

        for (Signature signature : signatures) {
            // Compares the hex of the whole certificate bytes, not a hash of them, by exact string
            // equality, so destSign must be in the same form HexUtils.toHex produces.
            String signatureDigest = HexUtils.toHex(signature.toByteArray());
            if (digest.equals(signatureDigest)) {
                return true;
            }
        }
        return false;
    }

    public static final String getSignatureDigest(Context context) {

        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With several certificates the hex strings are joined with no separator, so the result
        // equals what matchSignatures compares against only when there is exactly one.
        StringBuilder builder = new StringBuilder();
        // 签名信息
        Signature[] signatures = packageInfo.signatures;
        for (Signature signature : signatures) {
            // 将签名转换为字节数组
            builder.append(HexUtils.toHex(signature.toByteArray()));
        }
        return builder.toString();
    }
}
