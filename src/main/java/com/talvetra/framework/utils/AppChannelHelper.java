/*
 * Reads a distribution channel string from the app's own installed APK and works out a device
 * identifier. The channel is taken from the first zip entry whose name starts with a given prefix,
 * cut after its first 'c', and cached in the static channel field, so later calls return it
 * without reopening the archive. initChannel and getChannel both go through the same reader. The
 * identifier is cached in a private SharedPreferences file and is computed only when that file
 * holds none.
 */
package com.talvetra.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取从市场或者下载三方渠道
 */
public class AppChannelHelper {

  public static String channel;
  private static final String TAG_DEVICE_ID = "tag_deviceId";
  public static String deviceId;
  private static Object lock = new Object();
  public static boolean channelChecked;
  public static boolean deviceIdChecked;

  public static final void initChannel(Context context){
    channel = readChannel(context, "META-INF/honeyapp");
  }
  public static String getChannel() {
    return readChannel(DeviceUtils.getContext(), "META-INF/honeyapp");
  }

  /**
   * The unlocked check is a fast path. The check repeated under the lock means only the first
   * thread in scans the APK, and the others get its result. Once channel is set, the arguments are
   * ignored.
   */
  private static String readChannel(Context context, String startFlag) {
    String channelId = "";
    if (!StringUtils.isEmpty(AppChannelHelper.channel)) {
      return AppChannelHelper.channel;
    }
    synchronized (lock) {
      if (!StringUtils.isEmpty(AppChannelHelper.channel)) {
        return AppChannelHelper.channel;
      }
      ApplicationInfo appinfo = context.getApplicationInfo();
      String sourceDir = appinfo.sourceDir;
      ZipFile zipfile = null;
      try {
        // sourceDir is the path of the installed base APK, so opening it as a zip lists its
        // packaged entries.
        zipfile = new ZipFile(sourceDir);
        Enumeration<?> entries = zipfile.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = ((ZipEntry) entries.nextElement());
          String entryName = entry.getName();
          // Only the first match counts. On an I/O failure or no match, channelId stays empty.
          if (entryName.startsWith(startFlag)) {
            channelId = entryName;
            break;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        {
          if (zipfile != null) {
            try {
              zipfile.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
      // The channel is everything in the entry name after the first 'c'
      String[] split = channelId.split("c");
      // Example: entry META-INF/honeyapp_c_store gives split[0] META-INF/honeyapp_ of length 18,
      // so the channel is the substring from 19, _store. An empty name, a name without 'c', or one
      // whose only 'c' is last yields fewer than two parts, because split drops trailing empty
      // strings, and falls back to android.
      if (split != null && split.length >= 2) {
        AppChannelHelper.channel = channelId.substring(split[0].length() + 1);
      } else {
        AppChannelHelper.channel = "android";
      }
      return AppChannelHelper.channel;
    }
  }

  /**
   * Returns the stored ID when present. Otherwise it derives one, saves it under tag_deviceId and
   * returns it, so later calls get the same value.
   */
  private static String getDeviceId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    String deviceId = prefs.getString(TAG_DEVICE_ID, "");
    if (TextUtils.isEmpty(deviceId)) {

      try {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService("phone");
        String imei = null;
        if (telephonyMgr != null) {
          // An exception here, such as a missing phone permission, lands in the Throwable catch.
          imei = telephonyMgr.getDeviceId();
        }
        if (!TextUtils.isEmpty(imei)) {
          deviceId = imei.trim();
          prefs.edit().putString(TAG_DEVICE_ID, deviceId).apply();
        } else {
          // Each of the thirteen digits after the prefix is a Build string length mod 10; a BOARD
          // of 12 characters adds 2.
          String pseudoId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI
              .length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST
              .length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL
              .length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE
              .length() % 10 + Build.USER.length() % 10;
          String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");


          WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          String wlanMAC = null;
          try {
            if (wm != null) {
              // A failure reading the MAC is caught here, so hashing still goes ahead with wlanMAC
              // null.
              wlanMAC = wm.getConnectionInfo().getMacAddress();
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }

          // imei is null or empty here, so a null part adds the text "null".
          String uniqueId = imei + pseudoId + androidId + wlanMAC;
          MessageDigest digest = MessageDigest.getInstance("MD5");
          digest.update(uniqueId.getBytes(), 0, uniqueId.length());
          byte[] digestBytes = digest.digest();
          String devID = "";
          int length = digestBytes.length;

          // Each byte is masked to 0..255 and written as two hex digits, with a leading zero for
          // values up to 15: byte -1 gives ff, byte 10 gives 0a. MD5's 16 bytes make 32
          // characters, which are then uppercased and cut to 15.
          for (int index = 0; index < length; ++index) {
            byte b = digestBytes[index];
            int i = b & 255;
            if (i <= 15) {
              devID = devID + "0";
            }

            devID = devID + Integer.toHexString(i);
          }

          devID = devID.toUpperCase();
          if (devID.length() > 15) {
            devID = devID.substring(0, 15);
          }

          deviceId = devID.trim();
          prefs.edit().putString(TAG_DEVICE_ID, deviceId).apply();
        }
      } catch (Throwable t) {
        // Any failure above falls back to a random UUID, which is stored so it stays fixed
        // afterwards.
        deviceId = UUID.randomUUID().toString();
        prefs.edit().putString(TAG_DEVICE_ID, deviceId).apply();
      }
    }

    return deviceId;
  }

}
