package com.velnovel.android.da.service;

import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The usage answers both services give, read from the engine's store.
 */
final class UsageQueries {

    private UsageQueries() {
    }

    /** Data in bytes, screen time in milliseconds, of the plans (all if null) in [start, end). */
    static long totalUsage(EngineStore store, long start, long end, List<PlanConfig> plans,
                           UsageCategoryEnum category, UsageFilterEnum filter) {
        if (category == null || category == UsageCategoryEnum.Data) {
            return store.getPlanUsage(start, end, plans, filter);
        }
        long total = 0;
        for (Usage usage : store.getUsages(start, end, plans, category, filter, null)) {
            total += usage.getTotalUsage();
        }
        return total;
    }

    static long earliestUsageDate(EngineStore store, List<PlanConfig> plans) {
        final Date earliest = store.getEarliestUsageDate(plans, false);
        return earliest == null ? 0L : earliest.getTime();
    }

    static long earliestLocationUsageDate(EngineStore store, List<PlanConfig> plans) {
        final Date earliest = store.getEarliestLocationUsageDate(plans);
        return earliest == null ? 0L : earliest.getTime();
    }

    static UsageResponse totalUsageResponse(String guid, long totalUsage, UsageFilterEnum filter) {
        final UsageResponse response = new UsageResponse();
        response.setGuid(guid);
        response.setFilterType(filter);
        response.setContentType(UsageResponseTypeEnum.TotalUsage);
        response.setTotalUsage(totalUsage);
        return response;
    }

    /**
     * The usage rows of [start, end) (only those inside the region, when one is given): summed per
     * app when aggregated, else per app within each interval of the given type and count, the
     * intervals counted from the anchor (0 for the natural calendar boundaries), or the rows
     * themselves when there is no interval type, all in one app-usage entry keyed by the first
     * interval. Screen time is in seconds unless asked in milliseconds.
     */
    static UsageResponse usageResponse(String guid, EngineStore store, long start, long end, List<PlanConfig> plans,
                                       UsageCategoryEnum category, UsageFilterEnum filter, GeoRegion region,
                                       boolean aggregated, boolean inMilliseconds,
                                       IntervalTypeEnum intervalType, int intervalCount, long anchor) {
        final List<Usage> rows = store.getUsages(start, end, plans, category, filter, region);
        final UsageResponse response = new UsageResponse();
        response.setGuid(guid);
        response.setFilterType(filter);
        final boolean toSeconds = category == UsageCategoryEnum.FaceTime && !inMilliseconds;
        if (rows.isEmpty()) {
            return response;
        }
        if (aggregated) {
            response.setContentType(UsageResponseTypeEnum.Usage);
            response.getUsage().getUsage().putAll(sumPerApp(rows, toSeconds));
            return response;
        }
        final Map<Long, List<Usage>> intervals = new TreeMap<Long, List<Usage>>();
        for (Usage row : rows) {
            final Date time = row.getUsageTimestamp();
            final long key = intervalType == null ? time.getTime()
                    : DateUtils.getBoundary(time, intervalType, intervalCount, anchor == 0L ? null : new Date(anchor),
                            BillingPeriodBoundary.StartBoundary).getTime();
            List<Usage> interval = intervals.get(key);
            if (interval == null) {
                interval = new ArrayList<Usage>();
                intervals.put(key, interval);
            }
            interval.add(row);
        }
        response.setContentType(UsageResponseTypeEnum.AppUsage);
        // The clients read the first entry only: it holds the rows of every interval, each dated at its start
        final List<Usage> all = new ArrayList<Usage>();
        for (Map.Entry<Long, List<Usage>> interval : intervals.entrySet()) {
            if (intervalType == null) {
                if (toSeconds) {
                    for (Usage row : interval.getValue()) {
                        toSeconds(row);
                    }
                }
                all.addAll(interval.getValue());
                continue;
            }
            for (Usage sum : sumPerApp(interval.getValue(), toSeconds).values()) {
                sum.setUsageTimestamp(new Date(interval.getKey()));
                all.add(sum);
            }
        }
        response.getAppUsage().getUsage().put(intervals.keySet().iterator().next(), all);
        return response;
    }

    /** Screen time is stored in milliseconds. */
    private static void toSeconds(Usage row) {
        row.setIngressUsage(row.getIngressUsage() / 1000L);
        row.setEgressUsage(row.getEgressUsage() / 1000L);
    }

    /** One row per app (keyed by app id), holding the app's total, the largest first. */
    private static Map<Long, Usage> sumPerApp(List<Usage> rows, boolean toSeconds) {
        final Map<Long, Usage> perApp = new LinkedHashMap<Long, Usage>();
        for (Usage row : rows) {
            final long appId = (row.getAppVersion() == null || row.getAppVersion().getApp() == null)
                    ? 0L : row.getAppVersion().getApp().getId();
            Usage sum = perApp.get(appId);
            if (sum == null) {
                sum = new Usage();
                sum.setAppVersion(row.getAppVersion());
                sum.setPlanConfig(row.getPlanConfig());
                sum.setUsageCategory(row.getUsageCategory());
                sum.setUsageTimestamp(row.getUsageTimestamp());
                perApp.put(appId, sum);
            }
            sum.addIngressUsage(row.getIngressUsage());
            sum.addEgressUsage(row.getEgressUsage());
        }
        if (toSeconds) {
            for (Usage sum : perApp.values()) {
                toSeconds(sum);
            }
        }
        final List<Map.Entry<Long, Usage>> largestFirst = new ArrayList<Map.Entry<Long, Usage>>(perApp.entrySet());
        Collections.sort(largestFirst, (a, b) -> Long.compare(b.getValue().getTotalUsage(), a.getValue().getTotalUsage()));
        final Map<Long, Usage> sorted = new LinkedHashMap<Long, Usage>();
        for (Map.Entry<Long, Usage> app : largestFirst) {
            sorted.put(app.getKey(), app.getValue());
        }
        return sorted;
    }
}
