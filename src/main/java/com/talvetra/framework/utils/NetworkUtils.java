/*
 * Reports the device's current connection state using the ConnectivityManager, TelephonyManager
 * and WifiManager obtained from DeviceUtils.getContext(), with no caching, so every call queries
 * the system services again. Most methods read the active NetworkInfo and branch on Wi-Fi versus
 * mobile. For mobile, the subtype is mapped to a generation either as a number (getNetworkType via
 * getGenerationFromSubtype) or as a string (getDetailedNetworkName via getGenerationName); these
 * two parallel switches must list the same subtypes. getApnType combines the telephony provider's
 * preferred-APN row with the active network's extra info to classify WAP access points, and
 * isWapNetwork builds on that result.
 */
package com.talvetra.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.framework.DeviceUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetworkUtils {
    /**
     * String values returned by getNetworkName and getDetailedNetworkName; isWifi and isMobile
     * compare against the first two.
     */
    public static final String NET_WIFI = "wifi";

    public static final String NET_MOBILE = "mobile";

    public static final String NET_2G = "2g";

    public static final String NET_3G = "3g";

    public static final String NET_4G = "4g";

    public static final String NET_UNKNOWN = "unknown";

    /**
     * Lower-case access point name prefixes matched in getApnType, against the preferred APN's
     * user column and the lower-cased extra info of the active network.
     */
    public final static String APN_CTWAP = "ctwap";

    public final static String APN_CMWAP = "cmwap";

    public final static String APN_3GWAP = "3gwap";

    public final static String APN_UNIWAP = "uniwap";

    public final static String APN_UNIWAP_ALT = "uniwap";

    //手机网络接入点列表(APN)
    public static final int APN_TYPE_UNAVAILABLE = 0;

    /**
     * Codes returned by getApnType; the values are not contiguous, and 6 stands for Wi-Fi.
     */
    public static final int APN_TYPE_CMWAP = 1;

    public static final int APN_TYPE_3GWAP = 2;

    public static final int APN_TYPE_UNIWAP = 3;

    public static final int APN_TYPE_CTWAP = 5;

    public static final int APN_TYPE_WIFI = 6;

    //设置网络类型的标记位
    private static final int NETWORK_TYPE_UNKNOWN = -1;

    /**
     * Numbering used by getNetworkType's documented results; getNetworkType and
     * getGenerationFromSubtype write these same numbers as literals, so a change here must be
     * repeated there.
     */
    private static final int NETWORK_TYPE_WIFI = 1;

    private static final int NETWORK_TYPE_2G = 2;

    private static final int NETWORK_TYPE_3G = 3;

    private static final int NETWORK_TYPE_4G = 4;

    /**
     * Telephony provider row for the preferred APN; getApnType reads its "user" and "proxy"
     * columns.
     */
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 获取网络类型 <br>
     *
     * @return NETWORK_TYPE_UNKNOWN {-1}; NETWORK_TYPE_WIFI {1}; NETWORK_TYPE_2G
     * {2}, NETWORK_TYPE_3G {3}, NETWORK_TYPE_4G {4}
     */
    public static int getNetworkType() {
        // Starts as -1 so that no active network, or an active type that is neither Wi-Fi nor
        // mobile, reports unknown.
        int networkType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo;
        aNetworkInfo = connMgr.getActiveNetworkInfo();
        if (aNetworkInfo != null) {
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
            } else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile generation comes from the radio subtype; for example, NETWORK_TYPE_HSPA
                // yields 3, and any subtype not listed in the switch yields -1.
                networkType = getGenerationFromSubtype(aNetworkInfo.getSubtype());
            }
        }
        return networkType;
    }

    /**
     * Maps a TelephonyManager subtype to 2, 3 or 4 by grouping the known 2G, 3G and LTE codes,
     * returning -1 for anything else; it mirrors getGenerationName case for case.
     */
    private static int getGenerationFromSubtype(int snt) {
        switch (snt) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * 获取网络类型的名称<br>
     * 获取网络类型的名称(仅以NET_WIFI和NET_MOBILE类型区分) <br>
     *
     * @return NET_WIFI {wifi}; NET_MOBILE {mobile}
     */
    public static String getNetworkName() {
        // Remains null when there is no active network or it is some other type, so callers must
        // handle a null name.
        String netName = null;
        ConnectivityManager connMgr = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connMgr.getActiveNetworkInfo();
        if (aNetworkInfo != null) {
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netName = NET_WIFI;
            } else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netName = NET_MOBILE;
            }
        }
        return netName;
    }


    /**
     * 获取网络类型的名称的详细<br>
     * 获取网络类型的名称(则以NET_WIFI等各种类型区分) <br>
     *
     * @return NET_WIFI {wifi}; NET_MOBILE {2g|3g|4g|unknown}
     */
    public static String getDetailedNetworkName() {
        // Same branching as getNetworkName, except that mobile is refined to "2g", "3g", "4g" or
        // "unknown"; the result is null when offline.
        String netName = null;
        ConnectivityManager connMgr = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connMgr.getActiveNetworkInfo();
        if (aNetworkInfo != null) {
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netName = NET_WIFI;
            } else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netName = getGenerationName(aNetworkInfo.getSubtype());
            }
        }
        return netName;
    }


    /**
     * 获取移动网络类型的名称 <br>
     *
     * @return NET_2G { 2g }; NET_3G { 3g }; NET_4G { 4g }; NET_UNKNOWN { unknown }
     */
    private static String getGenerationName(int snt) {
        // String twin of getGenerationFromSubtype; an unlisted subtype returns "unknown" rather
        // than null.
        switch (snt) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                return NET_UNKNOWN;
        }
    }

    /**
     * Returns the raw ConnectivityManager type constant of the active network, or -1 when there is
     * none or any lookup throws.
     */
    public static int getActiveNetworkType() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNetworkInfo = connMgr.getActiveNetworkInfo();
            if (aNetworkInfo != null) {
                return aNetworkInfo.getType();
            } else {
                return -1;
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns the raw TelephonyManager network type code regardless of which network is active, or
     * -1 if obtaining it throws.
     */
    public static int getTelephonyNetworkType() {
        int networkType = -1;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * Null-safe because the constant is the receiver; offline or non-Wi-Fi connections give false.
     */
    public static boolean isWifi() {
        return NET_WIFI.equals(getNetworkName());
    }

    /**
     * Like isWifi, this is false whenever getNetworkName returns null.
     */
    public static boolean isMobile() {
        return NET_MOBILE.equals(getNetworkName());
    }

    /**
     * 获取当前接入点(APN)类型
     *
     * @return APN_TYPE_UNAVAILABLE、APN_TYPE_CMWAP、APN_TYPE_3GWAP、APN_TYPE_UNIWAP、
     * APN_TYPE_CTWAP、APN_TYPE_WIFI 或 -1
     */
    public static int getApnType() {
        // Result codes: 0 means no active or available network, 6 means Wi-Fi, the WAP codes mean
        // a recognised mobile APN, and -1 is a mobile or other network that matched nothing (for
        // example, extra info "cmnet" with no "ctwap" user).
        int apnType;
        try {
            apnType = -1;
            ConnectivityManager connectivityManager = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                apnType = 0;
            } else {
                int netType = activeNetworkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    apnType = APN_TYPE_WIFI;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    //读取数据库信息
                    Cursor c = null;
                    // The preferred-APN row is consulted first; its result can be overridden below
                    // by the extra info check, so with user "ctwap..." and extra info "cmwap" the
                    // method returns APN_TYPE_CMWAP.
                    c = DeviceUtils.getContext().getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                    if (c != null) {
                        try {
                        c.moveToFirst();
                        String user = c.getString(c.getColumnIndex("user"));
                        if (!TextUtils.isEmpty(user)) {
                            TaggedLogger.getInstance().log("=====================>" + "代理：" + c.getString(c.getColumnIndex("proxy")));
                            // Prefix match on the APN user name; only the China Telecom WAP type
                            // is detected from this row.
                            if (user.startsWith(APN_CTWAP)) {
                                TaggedLogger.getInstance().log("=====================>电信wap网络");
                                apnType = APN_TYPE_CTWAP;
                            }
                        }
                        } finally {
                            // Closed in finally so the cursor is released even when a column
                            // lookup throws.
                            c.close();
                        }
                    }

                    String netMode = activeNetworkInfo.getExtraInfo();
                    TaggedLogger.getInstance().log("netMode ================== " + netMode);
                    if (netMode != null) {
                        // 通过apn名称判断wap网络类型
                        netMode = netMode.toLowerCase();
                        if (netMode.equals(APN_CMWAP)) {
                            apnType = APN_TYPE_CMWAP;
                        } else if (netMode.equals(APN_3GWAP)) {
                            apnType = APN_TYPE_3GWAP;
                        } else if (netMode.equals(APN_UNIWAP_ALT)) {
                            apnType = APN_TYPE_UNIWAP;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception during the lookups, including in the provider query, makes the method
            // return 6.
            apnType = 6;
        }
        return apnType;
    }

    /**
     * True only for the four WAP codes; Wi-Fi, unavailable (0) and unmatched (-1) all give false.
     */
    public static boolean isWapNetwork() {
        int apnType = getApnType();
        return apnType == APN_TYPE_3GWAP || apnType == APN_TYPE_CMWAP
                || apnType == APN_TYPE_CTWAP || APN_TYPE_UNIWAP == apnType;
    }

    /**
     * 判断用户当前是否正在使用CMWAP接入点<br>
     * 需要android.permission.ACCESS_NETWORK_STATE权限<br>
     *
     * @return java.lang.boolean
     */
    public static boolean isCmwapCurrent() {
        // Reads the mobile network's info directly rather than the active network's, so the answer
        // depends only on the mobile APN's extra info, whichever network is active.
        ConnectivityManager conManager = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null) {
            return false;
        }
        String currentAPN = info.getExtraInfo();
        return currentAPN != null && currentAPN != ""
                && currentAPN.toLowerCase().equals(APN_CMWAP);
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a Wi-Fi connection exists.
     */
    public static boolean isWifiEnabled() {
        WifiManager mWifiManager = (WifiManager) DeviceUtils.getContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager != null) {
            return mWifiManager.isWifiEnabled();
        }

        return false;
    }

    /**
     * 网络是否可用
     *
     * @return true -- 可用;  false -- 不可用
     * @Title: isNetworkConnected
     */
    public static boolean isNetworkConnected() {
        // Stays false if the manager is missing or if no network is found in the CONNECTED state.
        boolean isConnect = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // On Lollipop and later, each known network is checked and the first CONNECTED
                    // one returns true immediately.
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks != null) {
                        for (Network mNetwork : networks) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                            if (networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                                return true;
                            }
                        }
                    }
                    //getAllNetworks不可用时抛出NoSuchMethodError，改用旧接口
                } catch (NoSuchMethodError e) {
                    // Falls back to the older array API when getAllNetworks cannot be resolved at
                    // runtime.
                    isConnect = hasConnectedNetwork(connectivityManager);
                }
            } else {
                isConnect = hasConnectedNetwork(connectivityManager);
            }
        }
        return isConnect;

    }

    /**
     * Older-API scan: returns true on the first CONNECTED entry, and false for a null array, an
     * empty array or an exception from the query.
     */
    private static boolean hasConnectedNetwork(ConnectivityManager connectivityManager) {
        NetworkInfo[] info;
        try {
            info = connectivityManager.getAllNetworkInfo();
        } catch (Exception e) {
            return false;
        }
        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks every interface and address in order and returns the first non-loopback,
            // non-link-local address whose text starts with a number.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String ip = inetAddress.getHostAddress();

                    try {
                        String[] splits = ip.split("\\.");
                        if (inetAddress.isLoopbackAddress() || inetAddress.isLinkLocalAddress())
                            continue;
                        // 仅返回首段为数字的地址(IPv4)
                        Integer.parseInt(splits[0]);
                        return ip;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception ex) {
        }
        // An empty string means no suitable address was found or interface enumeration failed.
        return "";
    }
}
