package com.velnovel.android.da.service.engine.monitor.networkContext;

import com.velnovel.android.da.common.sdk.entities.RatEnum;

/**
 * The SIM, mobile network, Wi-Fi and tether state NetworkContextMonitor keeps. The monitor's
 * updates lock on this object.
 */
public class NetworkContextState {

    // Tethering
    public boolean wifiTethered;
    public String wifiInterface;
    public boolean usbTethered;
    public String usbInterface;

    // Mobile network
    public RatEnum ratType;
    public String operatorName;
    public boolean mobileConnected;
    /** Null until roaming is first determined in this run. */
    public Boolean roaming;
    public String mcc;
    public String mnc;
    public String countryIso;

    // SIM
    public boolean simPresent;
    public String simMcc;
    public String simMnc;
    public String simOperatorName;
    public String simCountryIso;
    public String subscriberId;
    public String phoneNumber;

    // Wi-Fi
    public String wifiBssid;
    public String wifiSsid;
    public boolean wifiPublic;
    public boolean wifiConnected;

    @Override
    public String toString() {
        return "NetworkContextState [ratType=" + ratType + ", operatorName=" + operatorName
                + ", mobileConnected=" + mobileConnected + ", roaming=" + roaming
                + ", mcc=" + mcc + ", mnc=" + mnc + ", countryIso=" + countryIso
                + ", simPresent=" + simPresent + ", simMcc=" + simMcc + ", simMnc=" + simMnc
                + ", simOperatorName=" + simOperatorName + ", simCountryIso=" + simCountryIso
                + ", wifiSsid=" + wifiSsid + ", wifiPublic=" + wifiPublic + ", wifiConnected=" + wifiConnected
                + ", usbTethered=" + usbTethered + ", usbInterface=" + usbInterface
                + ", wifiTethered=" + wifiTethered + ", wifiInterface=" + wifiInterface + "]";
    }
}
