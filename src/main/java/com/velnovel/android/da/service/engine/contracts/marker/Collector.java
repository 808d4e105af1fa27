package com.velnovel.android.da.service.engine.contracts.marker;

/**
 * Marker for the engine's collectors.
 */
public interface Collector {

}
