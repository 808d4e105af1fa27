package com.velnovel.android.da.service.engine.collector;

import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;

import java.util.Date;

/**
 * Class containing all data from a snapshot slot's data usage
 * 
 */
public final class UsageSnapshot
{
    /**
     * Current screen session
     */
    ScreenSession screenSession;

    /**
     * Current location session
     */
    Location location;

    /**
     * Current plan config
     */
    PlanConfig planConfig;

    /**
     * The time stamp for when the sample was logged
     */
    public Date timeStamp;
    
    /**
    * The time zone offset of the device
    */
    public int timeZoneOffset;

    /**
     * Current mobile subscriber.
     */
    public MobileSubscriber mobileSubscriber;

    /**
     * Interface data usage stats
     */
    DataStats interfaceStats;

    /**
     * Application data usage stats
     */
    DataStats applicationStats;

    /**
     * Current mobile network
     */
    public MobileNetwork mobileNetwork;

    RatEnum ratType;

    String mcc;

    String mnc;

    public boolean isRoaming;

    boolean isMobileDataEnabled;

    boolean isWifiConnected;

    WifiNetwork wifiNetwork;
}
