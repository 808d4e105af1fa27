package com.velnovel.android.da.service.engine.component.collector.persistence;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration record for recovering interface stats from persistent storage.
 */
public final class InterfaceStatsRecord
{
    /**
     * Name of the network interface
     */
    @SerializedName("iface")
    String interfaceName;

    /**
     * Count of bytes entering the interface to-date
     */
    @SerializedName("rx")
    long rxBytes;

    /**
     * Count of bytes leaving the interface to-date
     */
    @SerializedName("tx")
    long txBytes;
}
