package com.velnovel.android.da.service.engine.component.collector.persistence;

import com.b.a.a.c;

/**
 * Configuration record for recovering UsageSnaphot-related data from persistent storage.
 */
public class SnapshotParams
{
    @c(a = "roaming")
    public boolean isRoaming;

    @c(a = "mcc")
    public String mcc;

    @c(a = "mnc")
    public String mnc;

    @c(a = "hashedimsi")
    public String hashedImsi;

    @c(a = "timestamp")
    public long timestamp;

    @c(a = "timezone")
    public int timeZoneOffset;
}
