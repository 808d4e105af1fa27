package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * Parts of the persistent notification that can be switched on or off: the status-bar
 * icon, the notification itself, and its Roaming and Wi-Fi rows.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum PersistentNotificationComponentEnum implements Parcels.OrdinalEnum
{
    StatusIcon,
    Notification,
    Roaming,
    Wifi;

    public static final Parcelable.Creator<PersistentNotificationComponentEnum> CREATOR = Parcels.ordinalCreator(PersistentNotificationComponentEnum.class);
}
