package com.velnovel.android.da.common.util;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data rolled over into a plan's current period: with rollover on, what the previous period
 * left unused of the limit. 0 for plans without rollover, unlimited, shared or non-recurring
 * plans, and when usage was not yet tracked at the previous period's start. Results are kept per
 * plan and period until reset (the clock changed).
 */
public final class PlanConfigDurationCalculator {
    private static final Map<String, Long> cache = new HashMap<>();

    private PlanConfigDurationCalculator() {
    }

    public static synchronized void reset() {
        cache.clear();
    }

    /** The rollover of the plan's current period, from the engine through the client's binder. */
    public static long calculate(IPlanConfig planConfig, final ISyncService service) {
        return calculate(planConfig, new UsageSource() {
            @Override
            public long earliestUsage(List<PlanConfig> plans) throws RemoteException {
                return service.fetchEarliestUsageDate(plans);
            }

            @Override
            public long usage(long start, long end, List<PlanConfig> plans) throws RemoteException {
                return service.fetchTotalUsage(start, end, plans, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);
            }
        });
    }

    /** The rollover of the plan's current period, from the engine's store. */
    public static long calculate(IPlanConfig planConfig, final EngineStore store) {
        return calculate(planConfig, new UsageSource() {
            @Override
            public long earliestUsage(List<PlanConfig> plans) {
                Date earliest = store.getEarliestUsageDate(plans, false);
                return (earliest == null) ? 0L : earliest.getTime();
            }

            @Override
            public long usage(long start, long end, List<PlanConfig> plans) {
                return store.getPlanUsage(start, end, plans, UsageFilterEnum.NonZeroRatedOnly);
            }
        });
    }

    private static long calculate(IPlanConfig planConfig, UsageSource source) {
        long limit = planConfig.getUsageLimit();
        if (source == null || !planConfig.getIsRollover() || !planConfig.getIsRecurring() || planConfig.getIsShared()
                || !planConfig.getIsConfigured() || limit <= 0) {
            return 0L;
        }
        Date currentStart = planConfig.clampToPeriodBoundary(new Date(), BillingPeriodBoundary.StartBoundary);
        Date previousStart = planConfig.clampToPeriodBoundary(new Date(currentStart.getTime() - 1), BillingPeriodBoundary.StartBoundary);
        String key = planConfig.getPlanModeType() + "/" + planConfig.getId() + "/" + currentStart.getTime();
        synchronized (PlanConfigDurationCalculator.class) {
            Long cached = cache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        List<PlanConfig> plans = Collections.singletonList((PlanConfig) planConfig);
        long rollover;
        try {
            long earliest = source.earliestUsage(plans);
            if (earliest == 0L || earliest > previousStart.getTime()) {
                rollover = 0L;
            } else {
                long used = source.usage(previousStart.getTime(), currentStart.getTime(), plans)
                        + planConfig.getPlanAdjustmentValueAtTime(previousStart);
                rollover = Math.max(0L, limit - used);
            }
        } catch (RemoteException e) {
            Logger.warn("PlanConfigDurationCalculator", "Usage not available", e);
            return 0L;
        }
        synchronized (PlanConfigDurationCalculator.class) {
            cache.put(key, rollover);
        }
        return rollover;
    }

    private interface UsageSource {
        long earliestUsage(List<PlanConfig> plans) throws RemoteException;

        long usage(long start, long end, List<PlanConfig> plans) throws RemoteException;
    }
}
