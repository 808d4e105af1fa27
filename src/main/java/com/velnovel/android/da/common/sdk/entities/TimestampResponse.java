package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to an earliest-usage-date fetch, tagged with the request's guid: the epoch
 * milliseconds of the earliest usage found.
 */
public class TimestampResponse implements Parcelable
{
    private final String mGuid;
    private final long   mTimestamp;

    public TimestampResponse(String guid, long timestamp)
    {
        mGuid = guid;
        mTimestamp = timestamp;
    }

    public String getGuid()
    {
        return mGuid;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mGuid);
        out.writeLong(mTimestamp);
    }

    public static final Parcelable.Creator<TimestampResponse> CREATOR = new Parcelable.Creator<TimestampResponse>()
    {
        public TimestampResponse createFromParcel(Parcel in)
        {
            return new TimestampResponse(in.readString(), in.readLong());
        }

        public TimestampResponse[] newArray(int size)
        {
            return new TimestampResponse[size];
        }
    };
}
