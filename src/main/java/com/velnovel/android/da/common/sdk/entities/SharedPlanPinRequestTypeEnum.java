package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * What a group pin update asks for: a new pin, or the expiry of the current one.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum SharedPlanPinRequestTypeEnum implements Parcels.OrdinalEnum
{
    Renew,
    Expire;

    public static final Parcelable.Creator<SharedPlanPinRequestTypeEnum> CREATOR = Parcels.ordinalCreator(SharedPlanPinRequestTypeEnum.class);
}
