/*
 * Classifies the active connection as none, Wi-Fi, or a mobile generation class taken from the
 * telephony subtype. The checks run in a fixed order: no connected network, then Wi-Fi, then any
 * non-mobile type, then the subtype switch. The first match decides the result.
 */
package com.ixsatia.community.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkUtil {
    /**
     * Private, so callers compare against -1 directly; it is returned for connected non-Wi-Fi,
     * non-mobile types such as Ethernet and for mobile subtypes not listed below.
     */
    private static final int NETWORK_CLASS_UNKNOWN = -1;
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
    /**
     * 10 keeps Wi-Fi well apart from the mobile classes 1 to 3.
     */
    public static final int NETWORK_WIFI = 10;

    /**
     * @return 0 无网络，1 2G，2 3G，3 4G，10 wifi，-1 未知
     */
    public static int getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_CLASS_UNKNOWN;
        }
        switch (info.getSubtype()) {
            // These subtypes give class 1.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;
            // These subtypes give class 3G, value 2; TD_SCDMA is grouped with them.
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            // IWLAN is grouped with LTE as class 4G, value 3.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            // Any other subtype, such as NETWORK_TYPE_UNKNOWN, returns -1.
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }
}
