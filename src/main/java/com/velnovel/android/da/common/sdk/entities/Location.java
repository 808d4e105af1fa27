package com.velnovel.android.da.common.sdk.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A quantized position (micro-degrees) usage was recorded at. The accuracy belongs to the latest
 * fix and is not stored.
 */
@DatabaseTable(tableName = "location")
public class Location
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int   mId;
    @DatabaseField(columnName = "latitude_e6")
    private int   mLatitudeE6;
    @DatabaseField(columnName = "longitude_e6")
    private int   mLongitudeE6;
    @DatabaseField(columnName = "precision_level")
    private int   mPrecisionLevel;

    /**
     * Radius in metres; smaller is more accurate.
     */
    private float mAccuracy;

    Location()
    {
    }

    public Location(int latitudeE6, int longitudeE6, int precisionLevel)
    {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
        mPrecisionLevel = precisionLevel;
    }

    public int getId()
    {
        return mId;
    }

    public void setAccuracy(float accuracy)
    {
        mAccuracy = accuracy;
    }

    /**
     * True when this location is at least as accurate as other, or other is null.
     */
    public boolean hasBetterAccuracy(Location other)
    {
        return other == null || mAccuracy <= other.mAccuracy;
    }
}
