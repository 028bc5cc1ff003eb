/*
 * Static helpers for hex encoding of bytes, whole-file text reading and writing, and querying the
 * SIM carrier and network connectivity through Android system services. toHex and fromHex are
 * inverses for even-length input: toHex emits two upper-case digits per byte and fromHex reads two
 * characters per byte. The file helpers open and close their own streams on every call. The
 * network helpers hold no state and look up their system service from the given Context on each
 * call.
 */
package com.talvetra.referee.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class NetUtils {

    private static final String PAD_CHAR = "0";
    private static final String HEX_PREFIX = "#";

    /**
     * Masking with 0xFF turns the signed byte into 0..255 before formatting; e.g. byte -1 gives
     * 255 and "ff", byte 10 gives "a", padded to "0a", and the pair yields "FF0A". An empty array
     * yields an empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1)
                sb.append(PAD_CHAR).append(s);
            else
                sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads the string two characters per byte, so an odd trailing character is dropped; e.g.
     * "0A1" gives one byte, 10. Returns null rather than throwing if any pair is not a valid hex
     * number.
     */
    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // The "#" prefix makes Integer.decode parse the pair as hexadecimal; byteValue
                // keeps the low eight bits, so "FF" becomes -1.
                bytes[i] = Integer.decode(HEX_PREFIX + hex.substring(2 * i, 2 * i + 2)).byteValue();
            }
        } catch (NumberFormatException nfe) {
            bytes = null;
        }
        return bytes;
    }

    /**
     * Returns an empty string for a missing file; otherwise reads all bytes in 4 KB chunks and
     * decodes them with the platform default charset, whereas writeFile encodes UTF-8.
     */
    public static String readFile(File file) throws IOException {
        if (!file.exists()) return "";
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] temp = new byte[1024 * 4];
                int size;
                while ((size = bufferedInputStream.read(temp)) != -1) {
                    byteArrayOutputStream.write(temp, 0, size);
                }
                byteArrayOutputStream.close();
                return new String(byteArrayOutputStream.toByteArray());
            } finally {
                // Runs even when a read fails, so the file stream is closed before the IOException
                // reaches the caller.
                bufferedInputStream.close();
            }
        } catch (IOException e) {
            // Rethrows the exception unchanged.
            throw e;
        }
    }

    /**
     * With append false the file is truncated and replaced by content; with true content is added
     * at the end. Text is always encoded as UTF-8.
     */
    public static void writeFile(File file, String content, boolean append) throws IOException {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, append);
            try {
                fileOutputStream.write(content.getBytes(Charset.forName("UTF-8")));
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            throw e;
        }

    }

    /**
     * Returns the SIM operator code, or an empty string when no telephony service is available.
     */
    private static String getSimOperator(Context context) {
        String providersName = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            providersName = telephonyManager.getSimOperator();
        }

        return providersName;
    }

    /**
     * Maps the operator code to a short carrier tag; any code not listed, including an empty one,
     * gives "other".
     */
    public static String getCarrierName(Context context) {
        String simOperator = getSimOperator(context);
        if ("46001".equals(simOperator) || "46006".equals(simOperator)) {
            // 中国联通
            return "cnc";
        } else if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
            // 中国移动
            return "cmcc";
        } else if ("46003".equals(simOperator) || "46005".equals(simOperator)) {
            // 中国电信
            return "ctc";
        } else {
            return "other";
        }
    }

    /**
     * Returns true only when there is an active network whose type is 1; no active network, type 0
     * or any other type gives false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == 1) {
                return true;
            } else if (activeNetInfo.getType() == 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * Wi-Fi/移动网络已连接
     *
     * @param context 上下文
     * @return true：已连接，false：未连接
     */
    public static boolean isNetworkAvailable(Context context) {

        // Checks every known network rather than only the active one, returning true as soon as
        // any is connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, asks for each Network's info; if getAllNetworks is missing at
            // runtime, the NoSuchMethodError switches to the older per-info scan.
            try {
                Network[] networks = connMgr.getAllNetworks();
                if (networks != null) {
                    for (Network mNetwork : networks) {
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(mNetwork);
                        if (networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                            return true;
                        }
                    }
                }
            } catch (NoSuchMethodError e) {
                return hasConnectedNetwork(connMgr);
            }
        } else {
            return hasConnectedNetwork(connMgr);
        }
        // Reached when no network is in the CONNECTED state, including when the network list is
        // empty or null.
        return false;
    }

    /**
     * Scans the older NetworkInfo array for any CONNECTED entry; a null array or any exception
     * from the call gives false.
     */
    private static boolean hasConnectedNetwork(ConnectivityManager connMgr) {
        NetworkInfo[] info;
        try {
            info = connMgr.getAllNetworkInfo();
            if (info == null) return false;
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}
