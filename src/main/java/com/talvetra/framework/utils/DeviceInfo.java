/*
 * Reads device, telephony, Wi-Fi, CPU and ROM facts through static methods, each fetching its
 * system service from the context held by DeviceUtils. Several lookups cache their results: the
 * IMEI and a positive ROM-key check persist in PreferenceUtil, and both build.prop checks also
 * keep a tri-state static int (-1 unknown, 0 no, 1 yes). Model and manufacturer strings pass
 * through needsEncoding and encodeIfNeeded, so control or non-ASCII characters come out
 * URL-encoded. Many methods swallow failures and return a fallback string, null or 0 instead of
 * throwing.
 */
package com.talvetra.framework.utils;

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
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.Window;

import com.talvetra.framework.DeviceUtils;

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

/**
 * 设备信息，
 */
public class DeviceInfo {

    public static final int NET_TYPE_A = 1;
    public static final int NET_TYPE_B = 2;
    public static final int NET_TYPE_C = 3;

    /**
     * Aliases of the TelephonyManager constants, compared against the result of getPhoneType.
     */
    public static final int PHONE_TYPE_UNKNOWN = TelephonyManager.PHONE_TYPE_NONE;
    public static final int PHONE_TYPE_GSM = TelephonyManager.PHONE_TYPE_GSM;
    public static final int PHONE_TYPE_CDMA = TelephonyManager.PHONE_TYPE_CDMA;
    public static final int PHONE_TYPE_SIP = TelephonyManager.PHONE_TYPE_SIP;

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads the cached value under imei_cache first; only a non-empty device id from
     * TelephonyManager is stored, so an empty result is looked up again on the next call.
     */
    public static String getImei() {
        String deviceId = PreferenceUtil.getDefaultString("imei_cache", "");
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager telephonyManager = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if(!TextUtils.isEmpty(deviceId)){
                PreferenceUtil.putDefault("imei_cache", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Returns an empty string when the Wi-Fi service, its connection info or the address is
     * missing, or when any exception is thrown.
     */
    public static String getMacAddress() {

        String mac = "";
        try {
            WifiManager wifi = (WifiManager) DeviceUtils.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info != null && !TextUtils.isEmpty(info.getMacAddress()) ? info.getMacAddress() : mac;
        } catch (Exception ignored) {
        }

        return mac;
    }

	//获取AP上行MAC地址
    public static String getBssid() {
        WifiManager wm = (WifiManager) DeviceUtils.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return info.getBSSID();
    }

    /**
     * Returns the GSM cell id or the CDMA base station id, depending on the current cell location
     * type, and 0 when the location is neither, including null.
     */
    public static int getCellId() {
        int cellid = 0;
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCellLocation() instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            cellid = location.getCid();
        } else if(tm.getCellLocation() instanceof CdmaCellLocation) {
            CdmaCellLocation location = (CdmaCellLocation)tm.getCellLocation();
            cellid = location.getBaseStationId();
        }

        return cellid;
    }

    public static String getSimSerial() {
        TelephonyManager telephonyManager = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection with a null receiver
     * because it is static; an unset key yields the default string, and any throwable yields null.
     */
    public static String getBasebandVersion() {
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
            return result != null ? result.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns "unknown" for an empty model, the URL-encoded model when needsEncoding finds a
     * character outside 32 to 126, and the raw model otherwise.
     */
    public static String getModel() {
        return TextUtils.isEmpty(Build.MODEL)?"unknown": (needsEncoding(Build.MODEL)?encodeIfNeeded(Build.MODEL):Build.MODEL);
    }

    /**
     * Follows the same rules as getModel, with its own fallback text for an empty manufacturer.
     */
    public static String getManufacturer() {
        String manu = Build.MANUFACTURER;
        if(TextUtils.isEmpty(manu)) {
            manu = "unknow manufacturer";
        }

        if(needsEncoding(manu)) {
            manu = encodeIfNeeded(manu);
        }

        return manu;
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes + and characters other than letters, digits
     * and .-*_ become %XX escapes; if encoding throws, the preset fallback in s is returned.
     */
    private static String encodeIfNeeded(String content) {
        String s = "momo";

        try {
            s = URLEncoder.encode(content, "UTF-8");
        } catch (Exception ignored) {

        }

        return s;
    }

    /**
     * Returns true as soon as one char is a control char (code 31 or lower) or is 127 and above;
     * for example, a tab (9) triggers it while "~" (126) does not. Empty or null input gives
     * false.
     */
    private static boolean needsEncoding(String content) {
        boolean needEncode = false;
        if(!TextUtils.isEmpty(content)) {
            char[] contents = content.toCharArray();
            int length = contents.length;

            for(int index = 0; index < length; ++index) {
                char c = contents[index];
                if(c <= 31 || c >= 127) {
                    return true;
                }
            }
        }

        return needEncode;
    }

    public static String getBrand() {
        return TextUtils.isEmpty(Build.BRAND)?"unknown":Build.BRAND;
    }

    public static String getAndroidId() {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(DeviceUtils.getContext().getContentResolver(), "android_id");
        } catch (Throwable ex) {
            TaggedLogger.getInstance().logError(ex);
        }

        return androidId;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * getSensorList(-1) asks for all sensors, since -1 is Sensor.TYPE_ALL. The names of at most
     * the first two are joined with no separator, and "unknown" is returned when none are found or
     * anything throws.
     */
    public static String getSensorNames() {
        String sensorListStr = "";

        try {
            SensorManager sensorManager = (SensorManager) DeviceUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
            List sensorList = sensorManager.getSensorList(-1);
            if(sensorList != null && sensorList.size() > 0) {
                for(int i = 0; i < sensorList.size() && i < 2; ++i) {
                    sensorListStr = sensorListStr + ((Sensor)sensorList.get(i)).getName();
                }
            }

            if(TextUtils.isEmpty(sensorListStr)) {
                sensorListStr = "unknown";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            sensorListStr = "unknown";
        }

        return sensorListStr;
    }

    /**
     * An x86 ABI short-circuits to "Intel"; otherwise model, max and min frequency are
     * concatenated without separators, and a null model becomes the text "null" in the result.
     */
    private static String getCpuInfo() {
        String strInfo = "";
        if(Build.CPU_ABI.equalsIgnoreCase("x86")) {
            strInfo = "Intel";
        } else {
            strInfo = readCpuModel() + readCpuMaxFreq() + readCpuMinFreq();
        }

        return strInfo;
    }

    //获取CPU型号
    private static String readCpuModel() {
        // Takes only the first line of /proc/cpuinfo and splits it once on a colon plus
        // whitespace, so "key\t: value" yields "value".
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String[] array = br.readLine().split(":\\s+", 2);

            for(int i = 0; i < array.length; ++i) {
            }

            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //读取CPU最大频率
    private static String readCpuMaxFreq() {
        String result = "";

        try {
            // Runs cat as a child process and reads its stdout in 24-byte chunks; each chunk is
            // decoded with the default charset.
            String[] args = new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];

            while(in.read(re) != -1) {
                result = result + new String(re);
            }

            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }

        // trim drops the trailing newline and the zero bytes left in an unfilled buffer, since
        // both are at or below U+0020; an IOException gives "N/A".
        return result.trim();
    }

    //CPU最小频率
    private static String readCpuMinFreq() {
        String result = "";

        try {
            // Uses the same reading scheme as readCpuMaxFreq, for the minimum-frequency file.
            String[] args = new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];

            while(in.read(re) != -1) {
                result = result + new String(re);
            }

            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }

        return result.trim();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Returns -1 when no TelephonyManager is available, which getPhoneTypeName maps to UNKNOW.
     */
    public static int getPhoneType() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getPhoneType():-1;
    }

    public static boolean isCdma() {
        return getPhoneType() == PHONE_TYPE_CDMA;
    }

    /**
     * Any type other than CDMA, GSM or SIP, including NONE and -1, gives "UNKNOW".
     */
    public static String getPhoneTypeName() {
        int type = getPhoneType();
        return type == PHONE_TYPE_CDMA ? "CDMA":(type == PHONE_TYPE_GSM ? "GSM":(type == PHONE_TYPE_SIP?"SIP":type == PHONE_TYPE_UNKNOWN?"UNKNOW":"UNKNOW"));
    }

    public static String getLine1Number() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getLine1Number():"";
    }

    public static String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getSimOperator():"";
    }

    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getNetworkOperatorName():"UNKNOW";
    }

    /**
     * Matches the SIM operator code against three fixed lists; for example, "46003" gives
     * "telecom", and an unmatched or empty code gives an empty string.
     */
    public static String getCarrierName() {

        String opName = getSimOperator();

        return "46001".equals(opName)
                || "46006".equals(opName) ? "unicom"
                : "46000".equals(opName)
                || "46002".equals(opName)
                || "46007".equals(opName) ? "mobile"
                : "46003".equals(opName)
                || "46005".equals(opName) ? "telecom"
                : "";
    }

    /**
     * Uses the same code lists as getCarrierName but different labels, and returns "other" instead
     * of an empty string when nothing matches; for example, "46006" gives "cnc".
     */
    public static String getCarrierCode() {

        String opName = getSimOperator();

        return "46001".equals(opName)
                || "46006".equals(opName) ? "cnc"
                : "46000".equals(opName)
                || "46002".equals(opName)
                || "46007".equals(opName) ? "cmcc"
                : "46003".equals(opName)
                || "46005".equals(opName) ? "ctc"
                : "other";
    }

    public static String getSubscriberId() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getSubscriberId():"";
    }

    /**
     * Any SIM state other than ABSENT counts as present, including unknown states; no
     * TelephonyManager gives false.
     */
    public static boolean hasSim() {
        TelephonyManager tm = (TelephonyManager)DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null?tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT:false;
    }

    /**
     * Returns the numeric network type constant as a decimal string.
     */
    public static String getNetworkType() {
        TelephonyManager tm = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType()+"";
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH?true:false;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN?true:false;
    }

    /**
     * Tri-state cache: -1 not checked, 0 no, 1 yes.
     */
    private static int meizuCache = -1;

    public static boolean isMeizu() {
        boolean result;
        if (meizuCache != -1) {
            result = meizuCache == 1;
        } else {
            // Set to 0 before reading, so a failed read caches a negative answer for the rest of
            // the process.
            meizuCache = 0;

            try {
                Properties prop = new Properties();
                FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
                String manufacturer = prop.getProperty("ro.product.manufacturer", null);
                String brand = prop.getProperty("ro.product.brand", null);
                // The comparison is exact and case-sensitive against either property.
                if (TextUtils.equals(manufacturer, "Meizu") || TextUtils.equals(brand, "Meizu")) {
                    meizuCache = 1;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            result = meizuCache == 1;
        }
        return result;
    }

    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";

    private static final String MIUI_FLAG_KEY = "is_mi_ui";

    /**
     * Uses the same tri-state scheme; only a positive answer is also written to preferences, so it
     * survives restarts while a negative one is recomputed in each new process.
     */
    private static int miuiCache = -1;

    public static boolean isMiui() {
        boolean result;
        if (miuiCache != -1) {
            result = miuiCache == 1;
        } else if (PreferenceUtil.hasDefault(MIUI_FLAG_KEY)) {
            miuiCache = 1;
            result = true;
        } else {
            Properties prop = new Properties();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                prop.load(fileInputStream);
            } catch (IOException e) {
                e.printStackTrace();
                miuiCache = 0;
                return false;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any one of the three keys being present, with any value, is enough.
            boolean hasKey = prop.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                    || prop.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                    || prop.getProperty(MIUI_STORAGE_KEY, null) != null;

            if (hasKey) {
                PreferenceUtil.putDefault(MIUI_FLAG_KEY, true);
                miuiCache = 1;
            } else {
                miuiCache = 0;
            }

            result = miuiCache == 1;
        }

        return result;
    }

    /**
     * 是否支持状态栏深色模式
     */
    public static boolean isDarkStatusBarSupported() {
        // Always reports no support, independent of setStatusBarDarkMode.
        return false;
    }

    /**
     * Modify the status bar font color to dark.
     * Only works with MIUI ROM.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Returns false without touching the window unless the build.prop key check passes and the
        // SDK is at least Lollipop (21).
        boolean result = false;
        if (!isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Setting MIUI flags.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag is a static field, so the argument passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask): the mask limits the change to the dark-mode bit, and
            // passing the flag or 0 as the value sets or clears it.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            // Only a fully successful reflective call returns true; any exception leaves false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * /Settings->Developer options->Allow mock locations
     */
    public static boolean isMockLocationEnabled() {
        // From Marshmallow (23) on, this returns false without reading the setting; below it, the
        // setting must equal "1".
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && "1".equals(Settings.Secure.getString(DeviceUtils.getAppContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }


}
