/*
 * Finds the app's distribution channel by scanning the installed APK's zip entries for a name
 * prefix, and caches the answer in the static channel field. It also derives a device id that is
 * stored in shared preferences after the first lookup. Channel reads check, lock on LOCK and check
 * again, so at most one thread scans the APK while later calls return the cached value.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.framework.utils.Flags;
import com.talvetra.honeyapp.DeviceInfoUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceUtil {

    public static String deviceId;
    public static String channel;
    public static boolean deviceIdResolved;
    public static boolean channelResolved;
    private static final String DEVICE_ID_KEY = "tag_deviceId";
    /**
     * Guards the APK scan in readChannelFromApk.
     */
    private static Object LOCK = new Object();

    public static final void initChannel(Context context){

        //这里开始 从getApplicationInfo 以及之后 开始读apk文件了
         channel = readChannelFromApk(context, "META-INF/honeyapp");

    }

    /**
     * With Flags.enabled the channel is the fixed "1", and the APK is not read.
     */
    public static String getChannel() {
        return Flags.enabled ? "1" :DeviceUtil.readChannelFromApk(DeviceInfoUtil.getAppContext(),"META-INF/honeyapp");
    }

    /**
     * Returns the cached channel when set. Otherwise it scans under LOCK, checking again first
     * because another thread may have filled the cache while this one waited.
     */
    private static String readChannelFromApk(Context context,String preFix){
        if(!StringUtils.isEmpty(DeviceUtil.channel))
            return DeviceUtil.channel;
        synchronized (LOCK){
            if(!StringUtils.isEmpty(DeviceUtil.channel))
                return DeviceUtil.channel;
            ApplicationInfo ai = context.getApplicationInfo();
            String sourceDir = ai.sourceDir;
            String ret = "";
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                // Takes the first entry in zip order whose name starts with the prefix, e.g.
                // META-INF/honeyapp followed by a channel suffix; a read error leaves the result
                // empty.
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.startsWith(preFix)) {
                        ret = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the APK file handle whether or not the scan
                // succeeded.
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // With at least two split parts, the text after the first part and one more character
            // becomes the channel. An empty result splits into a single part, so a missing entry
            // falls back to "android".
            String[] split = ret.split("");
            if (split != null && split.length >= 2) {
                ret = ret.substring(split[0].length() + 1);
                DeviceUtil.channel = ret;
            } else {
                DeviceUtil.channel = "android";
            }
            return DeviceUtil.channel;
        }
    }

    /**
     * Returns the stored id when present. Otherwise it tries the telephony device id, then a
     * digest of device properties, then a random UUID if anything throws, and saves whichever it
     * got so later calls reuse it.
     */
    private static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);

        String deviceId = pref.getString(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice = null;
                if (tmanager != null)
                    tmDevice = tmanager.getDeviceId();

                if (!TextUtils.isEmpty(tmDevice)) {
                    deviceId = tmDevice.trim();
                    pref.edit().putString(DEVICE_ID_KEY, deviceId).apply();
                }
                else {
                    // "35" followed by thirteen digits, each being the length of a Build field
                    // modulo 10; e.g. a 12-character MODEL adds 2.
                    String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
                    String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String m_szWLANMAC = null;

                    if (wm != null) {
                        try {
                            m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // tmDevice is null or empty here, so it adds "null" or nothing to the combined
                    // string.
                    String m_szLongID = tmDevice + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
                    MessageDigest m = MessageDigest.getInstance("");
                    m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
                    byte p_md5Data[] = m.digest();

                    String m_szUniqueID = "";
                    // Each digest byte becomes two hex digits, e.g. byte 0x0A gives 0a, which
                    // upper-casing turns into 0A. The result is then cut to at most 15 characters.
                    for (int i = 0; i < p_md5Data.length; i++) {
                        int b = (0xFF & p_md5Data[i]);
                        // if it is a single digit, make sure it have 0 in front (proper padding)
                        if (b <= 0xF)
                            m_szUniqueID += "0";
                        // add number to string
                        m_szUniqueID += Integer.toHexString(b);
                    }
                    m_szUniqueID = m_szUniqueID.toUpperCase();
                    if (m_szUniqueID.length() > 15)
                        m_szUniqueID = m_szUniqueID.substring(0, 15);

                    deviceId = m_szUniqueID.trim();
                    pref.edit().putString(DEVICE_ID_KEY, deviceId).apply();
                }

            } catch (Throwable e) {
                // A random UUID keeps the id non-empty when a lookup fails, and saving it keeps it
                // stable across calls.
                deviceId = UUID.randomUUID().toString();
                pref.edit().putString(DEVICE_ID_KEY, deviceId).apply();
            }
        }

        return deviceId;
    }

}
