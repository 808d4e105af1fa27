package com.velnovel.android.da.service.engine.monitor.location;

/**
 * An abstraction describing levels of accuracy offered by a source of location
 * data.
 */

public enum LocationAccuracy {
    /**
     * GPS requests set HIGH_ACCURACY and network requests set MID_ACCURACY.
     */
    LOW_ACCURACY,
    MID_ACCURACY,
    HIGH_ACCURACY;
}
