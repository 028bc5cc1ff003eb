/*
 * Collects device, telephony, network and hardware identifiers through static methods that query
 * system services from AppUtils.getAppContext(), Build fields, or files under /system, /proc and
 * /sys. Some results are cached: the IMEI and a positive vendor-ROM check persist through Prefs,
 * and the two vendor checks also keep a tri-state int in memory for the process. Build text is
 * URL-encoded when it holds control or non-ASCII characters. Many methods catch failures and fall
 * back to an empty string, "unknown", "N/A", null or false, while several telephony and Wi-Fi
 * getters dereference the manager directly and let exceptions escape.
 */
package com.drarelio.location.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

public class DeviceInfo {

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the Prefs copy under "imei_cache" when present; otherwise asks TelephonyManager and
     * stores the answer only if non-empty, so a null or empty id is queried again on the next
     * call.
     */
    public static String getImei() {
        String deviceId = Prefs.getString("imei_cache", "");
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                Prefs.putString("imei_cache",deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Any exception, a null WifiInfo or an empty address leaves the empty string.
     */
    public static String getWifiMacAddress() {
        String wifiMac = "";
        try {
            WifiManager wifiManager = (WifiManager) AppUtils.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (null != info && !TextUtils.isEmpty(info.getMacAddress())) {
                wifiMac = info.getMacAddress();
            }
        } catch (Exception e) {

        }

        return wifiMac;
    }

    /**
     * No null checks here; a missing WifiManager or WifiInfo throws to the caller.
     */
    public static String getWifiBssid() {
        WifiManager wm = (WifiManager) AppUtils.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return info.getBSSID();
    }

    /**
     * CID 信息
     */
    public static int getCellId() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        int cellid = 0;
        // GSM locations give the cell id, CDMA locations the base station id; any other or null
        // location leaves 0.
        if (tm.getCellLocation() instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            cellid = location.getCid();

        } else if (tm.getCellLocation() instanceof android.telephony.cdma.CdmaCellLocation) {
            android.telephony.cdma.CdmaCellLocation location = (android.telephony.cdma.CdmaCellLocation) tm
                    .getCellLocation();
            cellid = location.getBaseStationId();
        }

        return cellid;
    }

    public static String getSimSerialNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    public static String getBasebandVersion() {
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver is null; an absent property returns
            // the supplied default "no message", and any failure falls through to null.
            Object result = m.invoke(invoker, "gsm.version.baseband", "no message");
            if (null != result) {
                return result.toString();
            }
        } catch (Throwable e) {

        }
        return null;
    }


    public static String getDeviceModel() {
        // An empty model becomes "unknown"; a model flagged by needsEncoding is URL-encoded as
        // UTF-8, any other passes unchanged.
        if(TextUtils.isEmpty(Build.MODEL)) return "unknown";
        return needsEncoding(Build.MODEL)?urlEncode(Build.MODEL):Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        String manu = Build.MANUFACTURER;//Sumsung, ...
        if(TextUtils.isEmpty(manu)) {
            manu = "unknow manufacturer";
        }

        if(needsEncoding(manu)) {
            manu = urlEncode(manu);

        }

        return manu;
    }
    /**
     * On failure returns the fixed fallback assigned on its first line rather than the input.
     */
    private static String urlEncode(String content){
        String encoded = "acme";
        try {
            encoded = URLEncoder.encode(content, "UTF-8");
        }catch (Exception e){
            //discard exception
        }
        return encoded;
    }

    private static boolean needsEncoding(String content) {
        char[] contents;
        boolean needEncode = false;

        if(TextUtils.isEmpty(content)) {
            return needEncode;
        }

        contents = content.toCharArray();
        for(char c:contents) {
            if( (c <= 0x1F) || (c >= 0x7F)) {
                return true;
            }
        }

        return needEncode;
    }

    public static String getDeviceBrand() {
        return TextUtils.isEmpty(Build.BRAND) ? "unknown" : Build.BRAND;
    }

    /**
     * Read from Settings.Secure; any Throwable is logged and the empty string is returned.
     */
    public static String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            LocationLogger.getInstance().log(e);
        }

        return androidId;
    }

    @SuppressLint("NewApi")
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Concatenates the names of at most the first two sensors with no separator; an empty list,
     * empty names or any error gives "unknown".
     */
    public static String getSensorNames() {
        String ret = "";

        try {
            final SensorManager sensorManager =  (SensorManager) AppUtils.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            final List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (null != deviceSensors && deviceSensors.size() > 0) {
                for (int i = 0; i < deviceSensors.size() && i < 2; i++) {
                    ret += deviceSensors.get(i).getName();
                }
            }

            if(TextUtils.isEmpty(ret)) {
                ret = "unknown";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }

        return ret;
    }

    /**
     * 从系统属性系统及配置文件中获取cpu信息
     */
    private static String getCpuInfo() {
        // An x86 ABI short-circuits to "Intel"; otherwise model, max and min frequency strings are
        // joined with no separator.
        String info = "";

        if (Build.CPU_ABI.equalsIgnoreCase("x86")) { // x86平台的情况 abi都为x86
            info = "Intel";
        } else { // 其他情况
            String model = getCpuModel();
            String max = getCpuMaxFreq();
            String min = getCpuMinFreq();
            info = model + max + min;
        }
        return info;
    }

    /**
     * 使用正则表达式获取 CPU 信息
     */
    private static String getCpuModel() {
        // Reads only the first line of /proc/cpuinfo and returns the text after the first colon
        // and its following whitespace; e.g. "Processor\t: ARMv7 rev 1" splits into two parts and
        // yields "ARMv7 rev 1". A missing or unreadable file returns null.
        final String file = "/proc/cpuinfo";
        String[] array = null;
        try {

            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            try {
                line = br.readLine();
            } finally {
                // Closed in finally so the file is released even if readLine throws.
                br.close();
            }
            array = line.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 cpu 的最高频率 并以此作为 CPU 信息
     */
    private static String getCpuMaxFreq() {
        // Runs cat as a child process and reads its stdout in 24-byte chunks, appending each chunk
        // decoded with the default charset; the result is trimmed, and an IOException yields
        // "N/A".
        final String MAXFREQFILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat", MAXFREQFILE};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * 获取 cpu 的最低频率 并以此作为 CPU 信息
     */
    private static String getCpuMinFreq() {
        // Same procedure as getCpuMaxFreq, applied to the minimum-frequency file.
        final String MINFREQFILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat", MINFREQFILE};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    public static int getApiLevel() {

        return Build.VERSION.SDK_INT;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }


    /**
     * int  TelephonyManager.PHONE_TYPE_SIP   Phone is via SIP.
     */
    public static final int PHONE_TYPE_GSM     = 1;
    /**
     * Compared against TelephonyManager.getPhoneType() results in isCdmaPhone and
     * getPhoneTypeName.
     */
    public static final int PHONE_TYPE_CDMA    = 2;
    public static final int PHONE_TYPE_UNKNOWN = 0;
    public static final int PHONE_TYPE_SIP     = 3;

    public static int getPhoneType() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // -1 when TELEPHONY_SERVICE is unavailable, a value none of the constants above matches.
        return (tm != null ? tm.getPhoneType() : -1);
    }

    public static boolean isCdmaPhone() {
        return getPhoneType() == PHONE_TYPE_CDMA;
    }

    /**
     * Both PHONE_TYPE_UNKNOWN and any other value, including the -1 from getPhoneType, map to
     * "UNKNOW".
     */
    public static String getPhoneTypeName() {
        int type = getPhoneType();
        if (type == PHONE_TYPE_CDMA) {
            return "CDMA";
        } else if (type == PHONE_TYPE_GSM) {
            return "GSM";
        } else if (type == PHONE_TYPE_SIP) {
            return "SIP";
        } else if (type == PHONE_TYPE_UNKNOWN) {
            return "UNKNOW";
        } else {
            return "UNKNOW";
        }
    }

    public static String getLine1Number() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getLine1Number() : "";
    }

    // 移动国家代码（MCC）+移动网络号码（MNC）
    //  CMCC,CUCC,CTC
    public static String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getSimOperator() : "";
    }

    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : "UNKNOW";
    }

    /**
     * Maps getSimOperator's code to a label by exact match against fixed codes; unlisted codes and
     * an empty operator give "".
     */
    public static String getCarrierName() {
        String opName = getSimOperator();
        if ("46001".equals(opName) || "46006".equals(opName)) {
            return "unicom";
        } else if ("46000".equals(opName) || "46002".equals(opName) || "46007".equals(opName)) {
            return "mobile";
        } else if ("46003".equals(opName) || "46005".equals(opName)) {
            return "telecom";
        } else {
            return "";
        }
    }

    /**
     * Same code groups as getCarrierName, checked in the same order, returning short codes with
     * "other" as the fallback.
     */
    public static String getCarrierCode() {
        String opName = getSimOperator();
        if ("46001".equals(opName) || "46006".equals(opName)) {
            return "cnc";
        } else if ("46000".equals(opName) || "46002".equals(opName) || "46007".equals(opName)) {
            return "cmcc";
        } else if ("46003".equals(opName) || "46005".equals(opName)) {
            return "ctc";
        } else {
            return "other";
        }
    }

    public static String getSubscriberId() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getSubscriberId() : "";
    }

    public static boolean hasSim() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // No manager counts as no SIM; every state other than SIM_STATE_ABSENT, including unknown
        // or not-ready states, counts as present.
        return tm != null? (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) : false;
    }

    public static String getNetworkType() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        // The int network type is returned as decimal text, e.g. a type value of 3 becomes "3".
        return "" + tm.getNetworkType();
    }

    public static boolean isIceCreamOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Tri-state: -1 not yet checked, 0 no, 1 yes.
     */
    private static int meizuCache = -1;
    public static boolean isMeizu() {

        if (meizuCache != -1) {
            return meizuCache == 1;
        }

        // Set to 0 before reading so a failed read is cached as false and build.prop is not read
        // again in this process.
        meizuCache = 0;
        try {
            Properties prop = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            try {
                prop.load(in);
            } finally {
                in.close();
            }

            final String manufacturerKey = "ro.product.manufacturer";
            final String brandKey = "ro.product.brand";
            String manufacturer = prop.getProperty(manufacturerKey, null);
            String brandValue = prop.getProperty(brandKey, null);

            // TextUtils.equals is case-sensitive and null-tolerant, so a missing property just
            // fails the match.
            if (TextUtils.equals(manufacturer, "Meizu") || TextUtils.equals(brandValue, "Meizu")) {
                meizuCache = 1;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return meizuCache == 1;
    }

    private static final String MIUI_FLAG_KEY = "is_mi_ui";
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";

    /**
     * Same tri-state scheme as meizuCache.
     */
    private static int miuiCache = -1;

    public static boolean isMiui() {
        if (miuiCache != -1) {
            return miuiCache == 1;
        }

        // A true flag persisted by an earlier run skips the file read; false is never persisted,
        // so non-matching devices read build.prop again once per process.
        if (Prefs.getBoolean(MIUI_FLAG_KEY)) {
            miuiCache = 1;
            return true;
        }

        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file caches false for this process only.
            miuiCache = 0;
            return false;
        }
        // Any one of the three version or storage keys being present is enough.
        boolean miui = prop.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                || prop.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                || prop.getProperty(MIUI_STORAGE_KEY, null) != null;
        if (miui) {
            Prefs.putBoolean(MIUI_FLAG_KEY, true);
            miuiCache = 1;
        } else miuiCache = 0;

        return miuiCache == 1;
    }

    /**
     * 设置MIUI状态栏黑色模式
     * @return 是否设置成功
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Only attempted when isMiui() holds and the API level is at least LOLLIPOP; reads the
        // dark-mode bit from a vendor LayoutParams class by reflection and calls the window's
        // setExtraFlags(value, mask) with that bit as mask, so passing the bit sets it and passing
        // 0 clears it. Any reflection failure leaves false.
        boolean result = false;
        if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Class clazz = activity.getWindow().getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
                result = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isRooted() {
        return false;

    }

    @SuppressLint("NewApi")
	public static boolean isMockLocationEnabled()
	{
		// Below API level M the secure "mock_location" setting is read and only "1" counts as
		// enabled; from M on this always returns false.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return "1".equals(Settings.Secure.getString(AppUtils.getContentResolver(), "mock_location"));
		return false;
	}
}
