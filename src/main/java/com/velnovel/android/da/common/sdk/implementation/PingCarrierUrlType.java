/*
 * Declares four ping URL types, with None as the entry for no type; no values or behaviour are
 * attached.
 */
package com.velnovel.android.da.common.sdk.implementation;

/**
 * Enum order gives each constant its ordinal, so reordering changes ordinal() for every constant
 * that moves.
 */
public enum PingCarrierUrlType
{
    // ---------------------------------------------------------------------------------------------
    // Enums
    // ---------------------------------------------------------------------------------------------

    None,
    USSD,
    SMS,
    TEL;
}
