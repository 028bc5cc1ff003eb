/*
 * Produces a device identifier and stores it in a file in the app's private files directory, so
 * later runs return the same value. getDeviceId keeps the result in a static field under the class
 * lock. On first use it creates the file with writeFile if it is absent, then reads the id back
 * with readFile. writeFile hashes the Android ID into a name-based UUID, or uses
 * generateFallbackId, which prefers the IMEI and otherwise MD5-hashes build properties, the
 * Android ID and the Wi-Fi MAC.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 计算设备的唯一识别码。
 */
public class DeviceId {

    private static final String TAG_DEVICE_ID = "tag_deviceId";

    /**
     * Set at most once per process by getDeviceId and never cleared, so later calls skip all file
     * and system lookups.
     */
    private static String cachedDeviceId = null;
    private static TaggedLogger logger = new TaggedLogger(DeviceId.class.getSimpleName());
    /**
     * nameUUIDFromBytes gives the same UUID for the same bytes, so the file name is identical on
     * every run and the stored file is found again after restarts.
     */
    private static final String uuidFileName = "ANDROID-ID-" + UUID.nameUUIDFromBytes("com.talvetra.honeyappmoliveuuid".getBytes());

    public static synchronized String getDeviceId() {
        // Because the method is synchronized on the class, two threads cannot both create the file
        // on first use.
        if (cachedDeviceId == null) {
            try {
                File uuidFile = new File(AppContextHolder.getContext().getFilesDir(), uuidFileName);
                if (!uuidFile.exists()) {
                    writeFile(uuidFile);
                }
                // The returned value is always what the file holds, so an id written on an earlier
                // run is kept even if the Android ID later changes.
                cachedDeviceId = readFile(uuidFile);
            } catch (Exception e) {
                // Reached when the file cannot be created or read. Hashing the Android ID the same
                // way as writeFile normally gives the same id the file would have held.
                String androidId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), "android_id");
                if (androidId != null) {
                    cachedDeviceId = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                }
            } finally {
                //获取不到ID的时候，采用备用方法生成
                if (StringUtils.isEmpty((CharSequence) cachedDeviceId)) {
                    cachedDeviceId = generateFallbackId();
                }
            }
        }
        logger.debug((Object) ("UUID:" + cachedDeviceId));
        return cachedDeviceId;
    }

    private static String readFile(File file) throws IOException {
        logger.debug((Object) ("readFile: " + file.getAbsolutePath()));
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The whole file content is the id. If fewer bytes arrive, readFully throws, and
        // getDeviceId turns that into its fallback.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeFile(File file) throws IOException {
        logger.debug((Object) ("writeFile: " + file.getAbsolutePath()));

        String uuid;
        String androidId = Settings.Secure.getString(AppContextHolder.getContentResolver(), "android_id");
        // "9774d56d682e549c" is a value shared by many devices, so it is not used as an id
        if (!"9774d56d682e549c".equalsIgnoreCase(androidId)) {
            uuid = UUID.nameUUIDFromBytes(Settings.Secure.getString(AppContextHolder.getContentResolver(),
                    "android_id").getBytes()).toString();
        } else {
            uuid = generateFallbackId();
        }
        logger.debug(uuid);
        // Keeps an empty fallback result from ever being written as the stored id.
        if (StringUtils.isEmpty((CharSequence) uuid)) {
            uuid = generateFallbackId();
        }
        FileOutputStream fOut = new FileOutputStream(file);
        boolean written = false;
        try {
            fOut.write(uuid.getBytes());
            written = true;
        } finally {
            fOut.close();
            // Deleting a partly written file stops a later call from reading a truncated id. The
            // next getDeviceId call then writes the file again.
            if (!written) {
                file.delete();
            }
        }
    }

    private static String generateFallbackId() {
        String deviceId;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            if (null != telephonyMgr) {
                imei = telephonyMgr.getDeviceId();
            }
            // A non-empty IMEI is returned trimmed but not hashed.
            if (!TextUtils.isEmpty(imei)) {
                deviceId = imei.trim();
            } else {
                // Each build field adds only the last digit of its length; for example, a MODEL of
                // length 12 adds "2". The thirteen fields plus the leading "35" give 15
                // characters.
                String devIDShort = "35" +
                        (Build.BOARD.length() % 10) +
                        (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) +
                        (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) +
                        (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) +
                        (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) +
                        (Build.PRODUCT.length() % 10) +
                        (Build.TAGS.length() % 10) +
                        (Build.TYPE.length() % 10) +
                        (Build.USER.length() % 10);

                String androidId = Settings.Secure.getString(AppContextHolder.getContentResolver(), "android_id");

                String wlanMac = null;
                WifiManager wm = (WifiManager) AppContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    try {
                        wlanMac = wm.getConnectionInfo().getMacAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // At this point imei is null or empty. Null values concatenate as the text "null",
                // so the digest input is always a defined string.
                String devIdLong = imei + devIDShort + androidId + wlanMac;

                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(devIdLong.getBytes(), 0, devIdLong.length());
                byte p_md5Data[] = m.digest();

                String uniqueId = "";
                for (int i = 0; i < p_md5Data.length; i++) {
                    // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                    // yields "ff" and not a sign-extended value.
                    int b = (0xff & p_md5Data[i]);
                    //if it is a single digit, make it two digit
                    if (b <= 0xF) {
                        uniqueId += "0";
                    }
                    uniqueId += Integer.toHexString(b);
                }
                uniqueId = uniqueId.toUpperCase();
                // An MD5 digest is 16 bytes, or 32 hex digits, so this always keeps the first 15
                // characters.
                if (uniqueId.length() > 15) {
                    uniqueId = uniqueId.substring(0, 15);
                }

                deviceId = uniqueId.trim();
            }
        } catch (Throwable e) {
            // Any failure, such as a SecurityException from the IMEI lookup, yields a random UUID.
            // Unlike the other results it cannot be reproduced, so it stays stable only once
            // written to the file or cached.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }
}
