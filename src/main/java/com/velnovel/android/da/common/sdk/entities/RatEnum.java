package com.velnovel.android.da.common.sdk.entities;

import android.telephony.TelephonyManager;

/**
 * Radio access technology of the mobile connection, from TelephonyManager's network types. The
 * speed rank orders them by generation (2G < 3G < 3.5G < 4G < 5G); UNKNOWN ranks lowest.
 */
public enum RatEnum
{
    UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, 0),
    GPRS(TelephonyManager.NETWORK_TYPE_GPRS, 1),
    EDGE(TelephonyManager.NETWORK_TYPE_EDGE, 1),
    CDMA(TelephonyManager.NETWORK_TYPE_CDMA, 1),
    RTT1X(TelephonyManager.NETWORK_TYPE_1xRTT, 1),
    IDEN(TelephonyManager.NETWORK_TYPE_IDEN, 1),
    GSM(TelephonyManager.NETWORK_TYPE_GSM, 1),
    UMTS(TelephonyManager.NETWORK_TYPE_UMTS, 2),
    EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, 2),
    EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, 2),
    EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, 2),
    EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, 2),
    TD_SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA, 2),
    HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, 3),
    HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, 3),
    HSPA(TelephonyManager.NETWORK_TYPE_HSPA, 3),
    HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, 3),
    LTE(TelephonyManager.NETWORK_TYPE_LTE, 4),
    IWLAN(TelephonyManager.NETWORK_TYPE_IWLAN, 4),
    NR(TelephonyManager.NETWORK_TYPE_NR, 5);

    private final int mNetworkType;
    private final int mSpeedRank;

    RatEnum(int networkType, int speedRank)
    {
        mNetworkType = networkType;
        mSpeedRank = speedRank;
    }

    public int getSpeedRank()
    {
        return mSpeedRank;
    }

    /**
     * @return the technology for a TelephonyManager network type; UNKNOWN for types not listed
     */
    public static RatEnum fromTelephonyManagerType(int networkType)
    {
        for (RatEnum rat : values())
        {
            if (rat.mNetworkType == networkType)
            {
                return rat;
            }
        }
        return UNKNOWN;
    }
}
