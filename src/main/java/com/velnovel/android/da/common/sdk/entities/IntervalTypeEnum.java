package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * Unit of a plan period or of a usage interval.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum IntervalTypeEnum implements Parcels.OrdinalEnum
{
    Hourly,
    Daily,
    Weekly,
    Monthly,
    Unknown;

    public static final Parcelable.Creator<IntervalTypeEnum> CREATOR = Parcels.ordinalCreator(IntervalTypeEnum.class);
}
