package com.velnovel.android.da.common.sdk.entities;

/**
 * Where an installed app came from (see MarketTypeResolver). Pseudo marks the engine's own
 * pseudo apps (SuperApps).
 */
public enum AppMarketTypeEnum
{
    Unknown,
    Pseudo,
    Oem,
    System,
    SideLoaded,
    Store
}
