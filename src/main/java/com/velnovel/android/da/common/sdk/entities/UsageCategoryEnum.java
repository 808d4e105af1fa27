package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * What a Usage row measures: Data counts bytes, FaceTime counts foreground (screen) time.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum UsageCategoryEnum implements Parcels.OrdinalEnum
{
    Data,
    FaceTime;

    public static final Parcelable.Creator<UsageCategoryEnum> CREATOR = Parcels.ordinalCreator(UsageCategoryEnum.class);
}
