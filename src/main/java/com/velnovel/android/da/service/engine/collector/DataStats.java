package com.velnovel.android.da.service.engine.collector;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reading of the kernel traffic counters, rows keyed by InterfaceStats.key().
 */
public final class DataStats {

    public final StatsMode mode;

    /** SystemClock.elapsedRealtime() of the reading. */
    public final long elapsedRealtime;

    public final Map<String, InterfaceStats> interfaces = new LinkedHashMap<String, InterfaceStats>();

    public DataStats(StatsMode mode, long elapsedRealtime) {
        this.mode = mode;
        this.elapsedRealtime = elapsedRealtime;
    }

    /**
     * Adds the row unless one with the same key is already there (a merge keeps the newer reading).
     */
    public void add(InterfaceStats stats) {
        if (!interfaces.containsKey(stats.key())) {
            interfaces.put(stats.key(), stats);
        }
    }

    /**
     * The row under the key, or a new empty row (not added).
     */
    public InterfaceStats getOrCreate(String key) {
        InterfaceStats stats = interfaces.get(key);
        return stats != null ? stats : new InterfaceStats();
    }

    /**
     * The interface row (uid -1) of the named interface, or null.
     */
    public InterfaceStats get(String interfaceName) {
        return interfaces.get(String.valueOf(interfaceName));
    }
}
