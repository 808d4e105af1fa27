package com.velnovel.android.da.service.engine.market;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Zero rated cache.
 */
public final class ZeroRatedCache {

    /**
     * Both maps are access-ordered and bounded: at most 10 plan/time entries and 200 plan/app
     * entries.
     */
    private static final LinkedHashMap<String, Boolean> zeroRatedCache = createLruCache(10);
    private static final LinkedHashMap<String, Boolean> appZeroRatedCache = createLruCache(200);

    /**
     * Checks if a timeslot is active or not. Uses simple LRU cache for access.
     *
     * @param dataSource the data source repository to use.
     * @param planConfig the plan config to check active time slots for.
     * @param date       the date to check active time slots for.
     * @return true if the date falls in a zero rated time slot, false otherwise.
     */
    public static boolean isTimeSlotActive(EngineStore dataSource, PlanConfig planConfig, Date date) {
        // The key uses the exact millisecond, so only a repeat call with the same Date reuses a
        // cached answer.
        String cacheKey = buildCacheKey(planConfig.getId(), date.getTime());

        Boolean bool = zeroRatedCache.get(cacheKey);

        // On a miss the store is queried and the result is cached, false included, so later calls
        // with the same key skip the store.
        if (zeroRatedCache.get(cacheKey) == null) {
            // Cache miss - check database.
            bool = false;

            List<ZeroRatedTimeSlot> zeroRatedTimeSlots = dataSource.getZeroRatedTimeSlots(planConfig);
            for (ZeroRatedTimeSlot timeSlot : zeroRatedTimeSlots) {
                if (timeSlot.getIsTimeInSlot(date)) {
                    bool = true;
                    break;
                }
            }

            // Cache result.
            zeroRatedCache.put(cacheKey, bool);
        }

        return bool;
    }

    /**
     * Checks is the app is zero rated or not.
     *
     * @param dataSource the data source repository to use.
     * @param planConfig the plan config to check auto zero rated apps for.
     * @param app        the app to check is auto zero rated.
     * @return true if the app is zero rated. false otherwise
     */
    public static boolean isAppZeroRated(EngineStore dataSource, PlanConfig planConfig, App app) {
        // The app id fills the second key slot, e.g. plan 3 and app 42 give "3:42".
        String cacheKey = buildCacheKey(planConfig.getId(), app.getId());

        Boolean bool = appZeroRatedCache.get(cacheKey);

        if (appZeroRatedCache.get(cacheKey) == null) {
            bool = dataSource.getZeroRatedApp(app, planConfig) != null;
            appZeroRatedCache.put(cacheKey, bool);
        }

        return bool;
    }

    /**
     * Clear zero rated caches.
     */
    public static void clearCaches() {
        // Apart from LRU eviction, this is the only way cached answers are dropped.
        appZeroRatedCache.clear();
        zeroRatedCache.clear();
    }

    private static String buildCacheKey(int planConfigId, long timestamp) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%d:%d", planConfigId, timestamp);
    }

    private static <K, V> LinkedHashMap<K, V> createLruCache(final int maxSize) {
        // Initial capacity is maxSize * 5 / 4, so 10 gives 12 and 200 gives 250. Access order
        // makes get() refresh an entry, so the least recently used entry is evicted once an insert
        // brings the size to maxSize + 1.
        return new LinkedHashMap<K, V>(maxSize * 5 / 4, .8f, true) {
            @Override
            protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }
}
