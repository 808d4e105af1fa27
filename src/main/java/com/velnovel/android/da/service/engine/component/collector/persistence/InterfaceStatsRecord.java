package com.velnovel.android.da.service.engine.component.collector.persistence;

import com.b.a.a.c;

/**
 * Configuration record for recovering interface stats from persistent storage.
 */
public final class InterfaceStatsRecord
{
    /**
     * Name of the network interface
     */
    @c(a = "iface")
    String interfaceName;

    /**
     * Count of bytes entering the interface to-date
     */
    @c(a = "rx")
    long rxBytes;

    /**
     * Count of bytes leaving the interface to-date
     */
    @c(a = "tx")
    long txBytes;
}
