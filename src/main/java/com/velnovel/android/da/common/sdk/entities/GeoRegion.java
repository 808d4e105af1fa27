package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude box in micro-degrees, the region of a usage-in-region fetch.
 */
public class GeoRegion implements Parcelable
{
    private final int mSouthE6;
    private final int mWestE6;
    private final int mNorthE6;
    private final int mEastE6;

    public GeoRegion(int southE6, int westE6, int northE6, int eastE6)
    {
        mSouthE6 = southE6;
        mWestE6 = westE6;
        mNorthE6 = northE6;
        mEastE6 = eastE6;
    }

    public int getSouthE6()
    {
        return mSouthE6;
    }

    public int getWestE6()
    {
        return mWestE6;
    }

    public int getNorthE6()
    {
        return mNorthE6;
    }

    public int getEastE6()
    {
        return mEastE6;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mSouthE6);
        out.writeInt(mWestE6);
        out.writeInt(mNorthE6);
        out.writeInt(mEastE6);
    }

    public static final Parcelable.Creator<GeoRegion> CREATOR = new Parcelable.Creator<GeoRegion>()
    {
        public GeoRegion createFromParcel(Parcel in)
        {
            return new GeoRegion(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        public GeoRegion[] newArray(int size)
        {
            return new GeoRegion[size];
        }
    };
}
