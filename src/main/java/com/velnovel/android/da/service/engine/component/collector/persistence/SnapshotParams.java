package com.velnovel.android.da.service.engine.component.collector.persistence;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration record for recovering UsageSnaphot-related data from persistent storage.
 */
public class SnapshotParams
{
    @SerializedName("roaming")
    public boolean isRoaming;

    @SerializedName("mcc")
    public String mcc;

    @SerializedName("mnc")
    public String mnc;

    @SerializedName("hashedimsi")
    public String hashedImsi;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("timezone")
    public int timeZoneOffset;
}
