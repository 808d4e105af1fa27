package com.velnovel.android.da.common.util;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Calendar;
import java.util.Date;

/**
 * Plan-period figures for forecasts and daily budgets.
 */
public final class PlanPeriodHelper {
    /** The shortest span usage is averaged over, so a young period does not skew the rate. */
    private static final int MIN_AVERAGING_DAYS = 7;

    private PlanPeriodHelper() {
    }

    /**
     * Where usage is averaged from for a forecast: the start of the current period, or of the
     * last seven days when the period is younger, but not before the earliest usage recorded.
     */
    public static Date getAveragingWindowStartDate(IPlanConfig planConfig, Date now, Date earliestUsageDate) {
        Date start = planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary);
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.setTime(DateUtils.getStartOfDay(now));
        weekAgo.add(Calendar.DATE, -MIN_AVERAGING_DAYS);
        if (weekAgo.getTime().before(start)) {
            start = weekAgo.getTime();
        }
        if (earliestUsageDate != null && earliestUsageDate.getTime() > 0) {
            Date earliest = DateUtils.normalize(earliestUsageDate);
            if (earliest.after(start)) {
                start = earliest;
            }
        }
        return start;
    }

    /** Milliseconds from now to the end of the plan period containing now (0 once it ended). */
    public static long getTimeRemainingInPeriod(IPlanConfig planConfig, Date now) {
        return Math.max(0L, planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary).getTime() - now.getTime());
    }

    /**
     * What may be used per day to stay within the remaining allowance: the allowance shared over
     * the period's days left, today included. -1 for an unlimited plan.
     */
    public static long getDailyAllowance(IPlanConfig planConfig, Date now, long remainingAllowance) {
        if (planConfig.getUsageLimit() == -1L) {
            return -1L;
        }
        Date end = planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary);
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        Calendar last = Calendar.getInstance();
        last.setTime(end);
        // A period ending at midnight does not reach into that day.
        int daysLeft = DateUtils.daysBetween(today, last) + (end.equals(DateUtils.getStartOfDay(end)) ? 0 : 1);
        return remainingAllowance / Math.max(1, daysLeft);
    }
}
