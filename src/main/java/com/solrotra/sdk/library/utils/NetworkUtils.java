/*
 * Works out whether the device has a network and what kind it is, by asking the system
 * ConnectivityManager for the active network. Both public methods go through the
 * getActiveNetworkInfo helper, so a missing manager or no active network reads as "not connected"
 * in isConnected and as NETWORK_NO in getNetworkType. getNetworkType maps Wi-Fi straight to
 * NETWORK_WIFI. For mobile networks it maps the subtype code to a generation, and when the code is
 * not listed it falls back to the subtype's name. The class holds no state and cannot be
 * instantiated.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络相关工具类
 */
public final class NetworkUtils {

    /**
     * NETWORK_NO means there is no active network or it is not available; NETWORK_UNKNOWN means a
     * network is present but could not be placed in any other value.
     */
    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkUtils() {
        // Throwing stops even a reflective call from creating an instance, since only the static
        // members are meant to be used.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is looked up through the application context rather than through the context
        // the caller passed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null, which both callers treat the same as having no active
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 判断网络是否连接
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}</p>
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives false instead of a NullPointerException.
        return info != null && info.isConnected();
    }

    /**
     * 获取当前网络类型
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}</p>
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        // Stays NETWORK_NO when there is no active network or it reports itself as not available.
        NetworkType netType = NetworkType.NETWORK_NO;
        NetworkInfo info = getActiveNetworkInfo(context);
        // This checks isAvailable, not isConnected, so an available network that is still
        // connecting is still classified.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype constants are grouped by generation, and each group falls through to
                // one assignment.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetworkType.NETWORK_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NetworkType.NETWORK_3G;
                        break;

                    // IWLAN is counted as 4G together with LTE.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetworkType.NETWORK_4G;
                        break;

                    default:
                        // Handles subtype codes not listed above. For example, a subtype named
                        // "wcdma" matches case-insensitively and gives NETWORK_3G, while any other
                        // name, or a null name, gives NETWORK_UNKNOWN.
                        String subtypeName = info.getSubtypeName();
                        if ("TD-SCDMA".equalsIgnoreCase(subtypeName)
                                || "WCDMA".equalsIgnoreCase(subtypeName)
                                || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                            netType = NetworkType.NETWORK_3G;
                        } else {
                            netType = NetworkType.NETWORK_UNKNOWN;
                        }
                        break;
                }
            } else {
                // Any transport other than Wi-Fi or mobile is reported as unknown, not as no
                // network.
                netType = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return netType;
    }
}
