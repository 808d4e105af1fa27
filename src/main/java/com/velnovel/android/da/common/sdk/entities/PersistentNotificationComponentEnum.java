package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parts of the persistent notification that can be switched on or off: the status-bar
 * icon, the notification itself, and its Roaming and Wi-Fi rows.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum PersistentNotificationComponentEnum implements Parcelable
{
    StatusIcon,
    Notification,
    Roaming,
    Wifi;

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

    public static final Parcelable.Creator<PersistentNotificationComponentEnum> CREATOR = new Parcelable.Creator<PersistentNotificationComponentEnum>()
    {
        public PersistentNotificationComponentEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public PersistentNotificationComponentEnum[] newArray(int size)
        {
            return new PersistentNotificationComponentEnum[size];
        }
    };
}
