package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * The kind of plan: home mobile data, mobile data while roaming, or Wi-Fi.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum PlanModeTypeEnum implements Parcels.OrdinalEnum
{
    Mobile,
    Roaming,
    Wifi;

    public static final Parcelable.Creator<PlanModeTypeEnum> CREATOR = Parcels.ordinalCreator(PlanModeTypeEnum.class);
}
