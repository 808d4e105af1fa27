package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * Outcome of a request to a remote server.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum ServerResponseCodeEnum implements Parcels.OrdinalEnum
{
    Ok,
    BadRequest;

    public static final Parcelable.Creator<ServerResponseCodeEnum> CREATOR = Parcels.ordinalCreator(ServerResponseCodeEnum.class);
}
