package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * Which usage a fetch counts; both filters leave zero-rated usage out. The per-app
 * fetches of the summary use NonZeroRatedWithUsagePermission.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum UsageFilterEnum implements Parcels.OrdinalEnum
{
    NonZeroRatedOnly,
    NonZeroRatedWithUsagePermission;

    public static final Parcelable.Creator<UsageFilterEnum> CREATOR = Parcels.ordinalCreator(UsageFilterEnum.class);
}
