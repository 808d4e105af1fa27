package com.velnovel.android.da.common.sdk.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * A Wi-Fi access point, and whether it is a public hotspot. Two networks are equal when their
 * SSID and BSSID are.
 */
@DatabaseTable(tableName = "wifi_network")
public class WifiNetwork
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int     mId;
    @DatabaseField(columnName = "ssid")
    private String  mSsid;
    @DatabaseField(columnName = "bssid")
    private String  mBssid;
    @DatabaseField(columnName = "is_public")
    private boolean mIsPublic;

    public int getId()
    {
        return mId;
    }

    public String getSsid()
    {
        return mSsid;
    }

    public void setSsid(String ssid)
    {
        mSsid = ssid;
    }

    public void setBssid(String bssid)
    {
        mBssid = bssid;
    }

    public boolean getIsPublic()
    {
        return mIsPublic;
    }

    public void setIsPublic(boolean isPublic)
    {
        mIsPublic = isPublic;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof WifiNetwork)
                && Objects.equals(mSsid, ((WifiNetwork) other).mSsid)
                && Objects.equals(mBssid, ((WifiNetwork) other).mBssid);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mSsid, mBssid);
    }
}
