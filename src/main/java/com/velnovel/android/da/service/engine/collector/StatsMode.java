package com.velnovel.android.da.service.engine.collector;

/**
 * Kind of stats held by a collected result.
 */
public enum StatsMode
{

    InterfaceStatsIpLayerOnly,

    InterfaceStatsAllLayers,

    ApplicationStats,

    DetailedApplicationStats

}
