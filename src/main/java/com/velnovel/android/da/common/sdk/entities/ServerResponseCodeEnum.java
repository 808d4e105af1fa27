package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a request to a remote server.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum ServerResponseCodeEnum implements Parcelable
{
    Ok,
    BadRequest;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ServerResponseCodeEnum> CREATOR = new Parcelable.Creator<ServerResponseCodeEnum>()
    {
        public ServerResponseCodeEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public ServerResponseCodeEnum[] newArray(int size)
        {
            return new ServerResponseCodeEnum[size];
        }
    };
}
