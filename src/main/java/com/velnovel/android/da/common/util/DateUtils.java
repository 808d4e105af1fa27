package com.velnovel.android.da.common.util;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the device's time zone: days, hours and plan periods.
 *
 * A plan period is count x unit (hour, day, week or month) long and repeats from an anchor, the
 * plan's start date, whose day of month, weekday and time of day every period keeps. Monthly
 * periods start on the anchor's day of month, or on the month's last day when the month is
 * shorter (an anchor on the 31st gives Feb 28, or 29 in a leap year, then Mar 31).
 */
public final class DateUtils {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    private static final String STORED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private DateUtils() {
    }

    // ---- now ----

    public static Date getCurrentDate() {
        return new Date();
    }

    /** Where usage views start when there is no usage yet: the start of today. */
    public static Date getDefaultStartDate() {
        return getStartOfDay(getCurrentDate());
    }

    /** The device's offset from UTC now, in minutes. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    // ---- days and hours ----

    /** Sets the calendar to the start of its day. */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Sets the calendar to the start of its hour. */
    public static void normalize(Calendar calendar) {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Moves the calendar back to the start of its week (the locale's first weekday). */
    public static void normalizeWeekly(Calendar calendar) {
        clearTime(calendar);
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
            calendar.add(Calendar.DATE, -1);
        }
    }

    public static void moveToLastDayOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The start of the date's hour. */
    public static Date normalize(Date date) {
        Calendar calendar = toCalendar(date);
        normalize(calendar);
        return calendar.getTime();
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = toCalendar(date);
        clearTime(calendar);
        return calendar.getTime();
    }

    /** The midnight nearest to the date. */
    public static Date roundToDay(Date date) {
        Calendar calendar = toCalendar(date);
        boolean afterNoon = calendar.get(Calendar.HOUR_OF_DAY) >= 12;
        clearTime(calendar);
        if (afterNoon) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTime();
    }

    /** Calendar days from the first date to the second (negative when the second is earlier). */
    public static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        clearTime(a);
        clearTime(b);
        return (int) Math.round((double) (b.getTimeInMillis() - a.getTimeInMillis()) / DAY);
    }

    // ---- stored dates ----

    public static String format(Date date) {
        return new SimpleDateFormat(STORED_FORMAT, Locale.US).format(date);
    }

    /** The date stored by format, or null when the text is not one. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(STORED_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- plan periods ----

    /**
     * The boundary of the period containing date. StartBoundary gives the period's first
     * instant, EndBoundary the first instant of the next period. Without an anchor, periods
     * start on calendar boundaries (the hour, midnight, the first weekday, the 1st).
     */
    public static Date getBoundary(Date date, IntervalTypeEnum intervalType, int intervalCount, Date anchor, BillingPeriodBoundary boundary) {
        int count = Math.max(1, intervalCount);
        IntervalTypeEnum type = (intervalType == null || intervalType == IntervalTypeEnum.Unknown) ? IntervalTypeEnum.Daily : intervalType;
        if (anchor == null) {
            Calendar natural = toCalendar(date);
            normalize(natural);
            if (type != IntervalTypeEnum.Hourly) {
                clearTime(natural);
            }
            if (type == IntervalTypeEnum.Weekly) {
                normalizeWeekly(natural);
            } else if (type == IntervalTypeEnum.Monthly) {
                natural.set(Calendar.DAY_OF_MONTH, 1);
            }
            anchor = natural.getTime();
        }
        long k = (long) Math.floor((double) (date.getTime() - anchor.getTime()) / (count * approximateLength(type)));
        while (periodStart(anchor, type, count, k) > date.getTime()) {
            k--;
        }
        while (periodStart(anchor, type, count, k + 1) <= date.getTime()) {
            k++;
        }
        return new Date(periodStart(anchor, type, count, (boundary == BillingPeriodBoundary.EndBoundary) ? k + 1 : k));
    }

    /** The end (exclusive) of the plan's period that contains now. */
    public static Date getPeriodEndDate(IPlanConfig planConfig) {
        return planConfig.clampToPeriodBoundary(getCurrentDate(), BillingPeriodBoundary.EndBoundary);
    }

    public static Date getCurrentCycleStart(IPlanConfig planConfig) {
        return planConfig.clampToPeriodBoundary(getCurrentDate(), BillingPeriodBoundary.StartBoundary);
    }

    /** True when the date lies in the plan's current period. */
    public static boolean isWithinCurrentCycle(IPlanConfig planConfig, Date date) {
        if (date == null) {
            return false;
        }
        Date now = getCurrentDate();
        return !date.before(planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary))
                && date.before(planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary));
    }

    /** The start of the k-th period after the anchor (k may be negative). */
    private static long periodStart(Date anchor, IntervalTypeEnum type, int count, long k) {
        Calendar calendar = toCalendar(anchor);
        int steps = (int) (k * count);
        switch (type) {
            case Hourly:
                calendar.add(Calendar.HOUR_OF_DAY, steps);
                break;
            case Weekly:
                calendar.add(Calendar.DATE, steps * 7);
                break;
            case Monthly: {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, steps);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            }
            default:
                calendar.add(Calendar.DATE, steps);
                break;
        }
        return calendar.getTimeInMillis();
    }

    private static double approximateLength(IntervalTypeEnum type) {
        switch (type) {
            case Hourly:
                return HOUR;
            case Weekly:
                return 7 * DAY;
            case Monthly:
                return 30.436875 * DAY;
            default:
                return DAY;
        }
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
