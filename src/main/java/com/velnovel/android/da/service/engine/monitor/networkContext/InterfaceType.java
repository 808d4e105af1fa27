package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.net.ConnectivityManager;

/**
 * The kind of network a kernel interface belongs to.
 */
public enum InterfaceType {
    Unknown, Mobile, Wifi, WifiLink, Vpn, LoopBack;

    /** Interface name prefixes of each type, as the kernel names them on Android devices. */
    private static final String[][] PREFIXES = {
        { "Mobile", "rmnet", "r_rmnet", "v4-rmnet", "ccmni", "pdp", "ppp", "wwan", "qmi", "seth", "svnet" },
        { "Wifi", "wlan", "tiwlan", "athwlan", "wifi", "wl" },
        { "WifiLink", "p2p" },
        { "Vpn", "tun", "tap", "ipsec" },
    };

    /**
     * The type of a ConnectivityManager network type.
     */
    public static InterfaceType fromType(int connectivityType) {
        switch (connectivityType) {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_WIMAX:
            return Mobile;
        case ConnectivityManager.TYPE_WIFI:
            return Wifi;
        case 13: // TYPE_WIFI_P2P
            return WifiLink;
        case ConnectivityManager.TYPE_VPN:
            return Vpn;
        default:
            return Unknown;
        }
    }

    /**
     * The type an interface name stands for (by its prefix), or Unknown.
     */
    public static InterfaceType fromName(String name) {
        if ("lo".equals(name)) {
            return LoopBack;
        }
        if (name != null) {
            for (String[] prefixes : PREFIXES) {
                for (int i = 1; i < prefixes.length; i++) {
                    if (name.startsWith(prefixes[i])) {
                        return valueOf(prefixes[0]);
                    }
                }
            }
        }
        return Unknown;
    }

    /**
     * The type an interface name stands for, or the given default if the name is not known.
     */
    public static InterfaceType fromNameOrDefault(String name, InterfaceType defaultType) {
        InterfaceType type = fromName(name);
        return type == Unknown ? defaultType : type;
    }
}
