package com.velnovel.android.da.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The period of a plan that contains a moment, as the engine and screens clamp it. */
public class PlanPeriodTest {

    private static Date at(int year, int month, int day, int hour) {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTime();
    }

    private static PlanConfig plan(IntervalTypeEnum type, int count, boolean recurring, Date start) {
        final PlanConfig plan = new PlanConfig();
        plan.setIntervalType(type);
        plan.setIntervalCount(count);
        plan.setIsRecurring(recurring);
        plan.setStartDate(start);
        return plan;
    }

    private static void assertPeriod(PlanConfig plan, Date now, Date start, Date end) {
        assertEquals(start, plan.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary));
        assertEquals(end, plan.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary));
    }

    @Test
    public void monthlyPeriodRunsAcrossTheMonthEnd() {
        final PlanConfig monthly = plan(IntervalTypeEnum.Monthly, 1, true, at(2023, 1, 15, 0));
        assertPeriod(monthly, at(2024, 4, 2, 12), at(2024, 3, 15, 0), at(2024, 4, 15, 0));
        assertPeriod(monthly, at(2024, 12, 31, 23), at(2024, 12, 15, 0), at(2025, 1, 15, 0));
    }

    @Test
    public void startDayPastTheMonthsLengthFallsOnItsLastDayAtTheStartHour() {
        final PlanConfig monthly = plan(IntervalTypeEnum.Monthly, 1, true, at(2023, 12, 31, 8));
        assertPeriod(monthly, at(2024, 2, 15, 12), at(2024, 1, 31, 8), at(2024, 2, 29, 8));
        assertPeriod(monthly, at(2024, 2, 29, 7), at(2024, 1, 31, 8), at(2024, 2, 29, 8));
        assertPeriod(monthly, at(2024, 3, 5, 0), at(2024, 2, 29, 8), at(2024, 3, 31, 8));
        assertPeriod(monthly, at(2025, 3, 1, 0), at(2025, 2, 28, 8), at(2025, 3, 31, 8));
        assertEquals(at(2024, 2, 29, 8).getTime() - 1,
                monthly.clampToPeriodBoundary(at(2024, 2, 15, 12), BillingPeriodBoundary.EndBoundary, true).getTime());
    }

    @Test
    public void weeklyAndDailyPeriodsKeepTheStartWeekdayAndHour() {
        // Wednesday 3 January 2024
        assertPeriod(plan(IntervalTypeEnum.Weekly, 1, true, at(2024, 1, 3, 0)), at(2024, 2, 13, 22), at(2024, 2, 7, 0), at(2024, 2, 14, 0));
        assertPeriod(plan(IntervalTypeEnum.Daily, 1, true, at(2024, 1, 1, 6)), at(2024, 2, 10, 3), at(2024, 2, 9, 6), at(2024, 2, 10, 6));
        assertPeriod(plan(IntervalTypeEnum.Daily, 1, true, at(2024, 1, 1, 6)), at(2024, 2, 10, 6), at(2024, 2, 10, 6), at(2024, 2, 11, 6));
    }

    @Test
    public void prepaidPlanRunsItsDaysOnceThenExpires() {
        final PlanConfig prepaid = plan(IntervalTypeEnum.Daily, 30, false, at(2024, 2, 10, 9));
        assertPeriod(prepaid, at(2024, 2, 20, 0), at(2024, 2, 10, 9), at(2024, 3, 11, 9));
        assertPeriod(prepaid, at(2024, 5, 20, 0), at(2024, 2, 10, 9), at(2024, 3, 11, 9));
        assertTrue(prepaid.isActiveAtTime(at(2024, 3, 11, 8)));
        assertFalse(prepaid.isActiveAtTime(at(2024, 3, 11, 9)));
        assertFalse(prepaid.isActiveAtTime(at(2024, 2, 10, 8)));
        // A recurring 30-day plan goes on
        assertPeriod(plan(IntervalTypeEnum.Daily, 30, true, at(2024, 2, 10, 9)), at(2024, 3, 20, 0), at(2024, 3, 11, 9), at(2024, 4, 10, 9));
    }

    @Test
    public void dailyAllowanceSharesTheRestOverTheDaysLeftTodayIncluded() {
        final PlanConfig monthly = plan(IntervalTypeEnum.Monthly, 1, true, at(2024, 1, 1, 0));
        monthly.setUsageLimit(3000L);
        // 28 to 31 March: 4 days
        assertEquals(250L, PlanPeriodHelper.getDailyAllowance(monthly, at(2024, 3, 28, 15), 1000L));
        assertEquals(3600000L * 9, PlanPeriodHelper.getTimeRemainingInPeriod(monthly, at(2024, 3, 31, 15)));
    }
}
