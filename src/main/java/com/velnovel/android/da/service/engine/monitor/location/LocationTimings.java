package com.velnovel.android.da.service.engine.monitor.location;

/**
 * A collection of static variables that specify timings for components of the
 * location feature.
 */

public final class LocationTimings {
    /**
     * These are non-final, so any code can change them. Every value is in milliseconds.
     */
    public static long updateIntervalMs = 300000L; // 5 minutes
    public static long validityWindowMs = 1800000L; // 30 minutes

    public static long requestTimeoutMs = 90000L; // 90 seconds
}
