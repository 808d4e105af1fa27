package com.velnovel.android.da.service.engine.alert;

import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.util.PlanPeriodHelper;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.SharedPlanConfigProvider;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is responsible for updating a plan's automatic alert rules - based on the user's usage and the plan parameters.
 */
public final class AlertRuleUpdater {

    // *** Properties ***

    /**
     * Retrieves data from the data source.
     */
    EngineStore dataSource;

    /**
     * The plan usage calculator.
     */
    private AppUsageTracker planUsageCalculator;

    /**
     * The date the daily alert rule was last updated.
     */
    private Date lastRunDate;

    /**
     * The shared plan config provider.
     */
    private SharedPlanConfigProvider usageTracker;

    /**
     * The engine service.
     */
    private Engine engineContext;


    // *** Constructors ***

    /**
     * Initializes a new AlertRuleUpdater object.
     *
     * @param tracker    The plan usage calculator.
     * @param usageCache The shared plan config provider.
     * @param store      Store used to retrieve and save alert rules to.
     * @param engine     The engine service.
     */
    AlertRuleUpdater(AppUsageTracker tracker, SharedPlanConfigProvider usageCache, EngineStore store, Engine engine) {
        planUsageCalculator = tracker;
        usageTracker = usageCache;
        dataSource = store;
        // The epoch start ensures the first checkBillingCycleReset call sees a new day and builds
        // the daily rule.
        lastRunDate = new Date(0);
        engineContext = engine;
    }

    // *** Public Methods ***

    /**
     * Gets or creates and stores to the db all automatic alert rules for a given plan config.
     *
     * @param planConfig The PlanConfig to create/update the automatic alert rules for.
     * @param createOnly whether only create or modify automatic alert rules.
     */
    public void createOrUpdateAlertRules(IPlanConfig planConfig, boolean createOnly) {
        new StringBuilder("createOrUpdateAllAutomaticAlertRulesForPlanConfig for planConfig: ").append(planConfig);
        // Exit the call immediately if the planConfig type is Wifi - no alerts should be created for wifi plans.
        if (planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) {
            return;
        }

        Date updateTime = new Date();

        // Get the user preference to determine if we should enable the new rules.
        boolean enable = true;
        // "-1" means no explicit choice, "0" disables new rules, and any other value enables them.
        // The choice is reset below, so it applies only to rules created in this call.
        String enableString = dataSource.getString("automatic_alerts_enabled", "-1");// Always
        // create/enable
        // if
        // not
        // exists.
        if (!"-1".equals(enableString)) {
            // The preference indicated explicitly if we should enable/disable the automatic alert rules.
            enable = !"0".equals(enableString);
            // Clear the preference so that future updates revert to default behavior.
            dataSource.putString("automatic_alerts_enabled", "-1");
        }

        /**
         * Alert rule: Plan
         */

        // Create/get IAlertRule.
        String ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN);
        // A rule with id 0 has not been stored yet. With createOnly, only such new rules are
        // written. removeRuleIfUnlimited runs only when the rule would be written, and a limit of
        // -1 or 0 deletes a stored rule instead of updating it.
        IAlertRule alertRule = getOrCreateAlertRule(planConfig, ruleName);

        // Create/modify logic only.
        // Check unlimited rule.
        if ((alertRule.getId() == 0 || !createOnly) && !removeRuleIfUnlimited(alertRule, planConfig.getUsageLimit())) {
            // Update automatic alert attributes.

            // Set rule type.
            alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);

            // Set alert name.
            alertRule.setRuleName(ruleName);

            // Set alert plan config.
            alertRule.setPlanConfig(planConfig);

            // Set interval type.
            alertRule.setIntervalType(planConfig.getIntervalType());

            // Set interval.
            alertRule.setInterval(planConfig.getIntervalCount());

            // Set is aligned to plan.
            alertRule.setIsAlignedToPlan(true);

            // Set as enabled if it is new.
            if (alertRule.getId() == 0) {
                // Stored rules keep the user's enabled state; only new ones take the preference.
                alertRule.setEnabled(enable);
            }

            // Set alert threshold.
            alertRule.setThreshold(planConfig.getUsageLimit());

            // Persist the alert.
            saveAlertRule(alertRule, planConfig.getIsShared());
        }

        /**
         * Alert Rule: Plan Threshold
         */

        ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_THRESHOLD);
        alertRule = getOrCreateAlertRule(planConfig, ruleName);

        // Create/modify logic only.
        // Check unlimited rule.
        if ((alertRule.getId() == 0 || !createOnly) && !removeRuleIfUnlimited(alertRule, planConfig.getUsageLimit())) {
            alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);

            // Set alert name.
            alertRule.setRuleName(ruleName);

            // Set alert plan config.
            alertRule.setPlanConfig(planConfig);

            // Set interval type.
            alertRule.setIntervalType(planConfig.getIntervalType());

            // Set interval.
            alertRule.setInterval(planConfig.getIntervalCount());

            // Set is aligned to plan.
            alertRule.setIsAlignedToPlan(true);

            // 90% of the limit, computed in float and truncated: a limit of 1000 gives 900.
            alertRule.setThreshold((long) (planConfig.getUsageLimit() * 0.9F));

            // Set as enabled if it is new.
            if (alertRule.getId() == 0) {
                alertRule.setEnabled(enable);
            }

            // Persist the alert.
            saveAlertRule(alertRule, planConfig.getIsShared());
        }
        // Don't modify daily or forecast alerts for shared plans.
        if (!planConfig.getIsShared()) {
            // IAlertRule Daily
            createOrUpdateDailyRule(planConfig, updateTime, enable, createOnly);

			/***************************************************************************
             * Alert Rule: Forecast
			***************************************************************************/

            ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_FORECAST);
            // Forecast, daily and lots-of-data rules are handled only for non-shared plans. Shared
            // plans leave any stored copies of these rules untouched.
            alertRule = getOrCreateAlertRule(planConfig, ruleName);

            long remainingAllowance;

            // Create/modify logic only.
            if (alertRule.getId() == 0 || !createOnly) {
                // Remaining allowance is -1 for an unlimited plan and 0 once adjustments reach the
                // limit; both make removeRuleIfUnlimited delete the forecast rule. The stored
                // threshold is adjustment + remaining, which equals the limit while adjustments
                // stay below it. For example, limit 1000 and adjustment 300 give 300 + 700 = 1000.
                remainingAllowance = getRemainingAllowance(planConfig, updateTime);

                // Check unlimited rule.
                if (!removeRuleIfUnlimited(alertRule, remainingAllowance)) {
                    // Update automatic alert attributes.

                    // Set rule type.
                    alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);

                    // Set alert name.
                    alertRule.setRuleName(ruleName);

                    // Set alert plan config.
                    alertRule.setPlanConfig(planConfig);

                    // Set interval type.
                    alertRule.setIntervalType(planConfig.getIntervalType());

                    // Set interval.
                    alertRule.setInterval(planConfig.getIntervalCount());

                    // Set is aligned to plan.
                    alertRule.setIsAlignedToPlan(true);

                    // Set as enabled if it is new.
                    if (alertRule.getId() == 0) {
                        alertRule.setEnabled(enable);
                    }

                    // Get the plan adjustment value if exists.
                    long currentAdjustmentValue = planConfig.getPlanAdjustmentValueAtTime(updateTime);

                    // Set alert threshold.
                    alertRule.setThreshold(currentAdjustmentValue + remainingAllowance);

                    // Persist the alert.
                    saveAlertRule(alertRule, planConfig.getIsShared());
                }
            }

			/***************************************************************************
             * IAlertRule: Lots of data
			***************************************************************************/

            if (!isDailyRecurring(planConfig)) {
                // Lots-of-data and billing-summary rules exist only for plans that are not daily
                // recurring; for daily recurring plans any stored copy is deleted. The
                // lots-of-data threshold is 80% of the limit, e.g. 1000 gives 800.
                ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
                alertRule = getOrCreateAlertRule(planConfig, ruleName);

                // Create/modify logic only.
                // Check unlimited rule.
                if ((alertRule.getId() == 0 || !createOnly) && !removeRuleIfUnlimited(alertRule, planConfig.getUsageLimit())) {
                    // Update automatic alert attributes.

                    // Set rule type.
                    alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);

                    // Set alert name.
                    alertRule.setRuleName(ruleName);

                    // Set alert plan config.
                    alertRule.setPlanConfig(planConfig);

                    // Set interval type.
                    alertRule.setIntervalType(planConfig.getIntervalType());

                    // Set interval.
                    alertRule.setInterval(planConfig.getIntervalCount());

                    // Set is aligned to plan.
                    alertRule.setIsAlignedToPlan(true);

                    // Set alerts threshold.
                    alertRule.setThreshold((long) (planConfig.getUsageLimit() * 0.8F));

                    // Set as enabled if it is new.
                    if (alertRule.getId() == 0) {
                        alertRule.setEnabled(enable);
                    }

                    // Persist the alert.
                    saveAlertRule(alertRule, planConfig.getIsShared());
                }
            } else {
                deleteAlertRule(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
            }
        }

        // Unlike the forecast and lots-of-data rules, this block also runs for shared plans.
        if (!isDailyRecurring(planConfig)) {
            /***************************************************************************
             * IAlertRule: Billing Cycle Summary
             ***************************************************************************/
            ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
            alertRule = getOrCreateAlertRule(planConfig, ruleName);

            // Create/modify logic only.
            if (alertRule.getId() == 0 || !createOnly) {
                /*
                 * Plans which are not configured get no billing cycle summary.
				 */
                boolean disableNoAnchorDate = false;
                // An unconfigured plan has its stored summary rule deleted and gets no new one.
                // The table to delete from is chosen from the rule's own plan config.
                if (planConfig != null) {
                    if (!planConfig.getIsConfigured()) {
                        /* This plan is not currently configured. Disable the billing cycle summary. */
                        if (alertRule.getId() != 0) {
                            if (!(((IPlanConfig) alertRule.getPlanConfig()).getIsShared())) {
                                dataSource.deleteAlertRule((AlertRule) alertRule);
                            } else {
                                dataSource.deleteSharedPlanAlertRule((SharedPlanAlertRule) alertRule);
                            }
                        }
                        disableNoAnchorDate = true;
                    }
                }
                if (!disableNoAnchorDate) {
                    /* Configured plan. Check if this rule has no billing cycle end date associated? */
                    if (!removeRuleIfUnlimited(alertRule, planConfig.getUsageLimit())) {
                        // Update automatic alert attributes.

                        // Set rule type.
                        alertRule.setRuleType(RuleTypeEnum.Time);

                        // Set alert name.
                        alertRule.setRuleName(ruleName);

                        // Set alert plan config.
                        alertRule.setPlanConfig(planConfig);

                        // Set interval type.
                        alertRule.setIntervalType(planConfig.getIntervalType());

                        // Set interval.
                        alertRule.setInterval(planConfig.getIntervalCount());

                        // Set is aligned to plan.
                        alertRule.setIsAlignedToPlan(true);

                        // This is a Time rule, so the threshold is the period-end timestamp in
                        // milliseconds, not a byte count.
                        alertRule.setThreshold(DateUtils.getPeriodEndDate(planConfig).getTime());

                        // Set alerts threshold.
                        // Set as enabled if it is new.
                        if (alertRule.getId() == 0) {
                            alertRule.setEnabled(enable);
                        }

                        // Persist the alert.
                        saveAlertRule(alertRule, planConfig.getIsShared());
                    }
                }
            }
        } else {
            deleteAlertRule(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
        }
    }

    /**
     * Returns the forecast usage for the given plan config.
     * Forecast = the average usage in the averaging window x the time remaining in this period + the usage within this period.
     *
     * @param planConfig
     * @return
     */
    public long getForecastUsage(IPlanConfig planConfig) {
        long forcastUsageWithoutAdjustment;
        long totalUsageTillFetchDate;
        long totalUsageFromPlanStartDate;

        Date now = new Date();
        Date fetchDate = DateUtils.normalize(now);
        Date earliestPlanConfigDate;
        // Non-shared plans start the averaging window from their earliest recorded usage; shared
        // plans start it from the plan start date.
        if (!planConfig.getIsShared()) {
            // Get the usage start date for either the planconfig start date or the usage start date.
            earliestPlanConfigDate = dataSource.getEarliestUsageDate(Arrays.asList(((PlanConfig) planConfig)), false);
        } else {
            earliestPlanConfigDate = planConfig.getStartDate();
        }
        // Get the averaging window start date.
        Date averagingStartDate = PlanPeriodHelper.getAveragingWindowStartDate(planConfig, now, earliestPlanConfigDate);

        new StringBuilder("now: ").append(now).append(". earliestUsageDate: ").append(earliestPlanConfigDate)
                .append(". averagingWindowStartDate: ").append(averagingStartDate);

        // Get the data usage between the averaging start date & time up until now.
        totalUsageTillFetchDate = getUsageBetween(planConfig, averagingStartDate.getTime(), fetchDate.getTime());

        // Get the data usage of the current cycle.
        totalUsageFromPlanStartDate = getUsageBetween(planConfig, planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary).getTime(), planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary).getTime());

        // Get the average usage per time unit.
        long timeInBetween = DateUtils.normalize(now).getTime() - averagingStartDate.getTime(); // Get the total amount of time in between

        // Safe check to avoid the division by zero exception.
        double averageUsagePerUnit = 0;
        // An empty or reversed window leaves the rate at 0, so the forecast is just this cycle's
        // usage.
        if (timeInBetween > 0) {
            // using doubles to avoid loss of precision.
            averageUsagePerUnit = (double) totalUsageTillFetchDate / timeInBetween;
        }
        new StringBuilder("Forecast. getAverageUsagePerMills timeInBetween: ").append(timeInBetween)
                .append(". totalUsageTillFetchDate : ").append(totalUsageTillFetchDate);

        // Get the amount of time remaining in the period.
        long timeRemainingInPeriod = PlanPeriodHelper.getTimeRemainingInPeriod(planConfig, now);

        // Calculate the total forecast using the average usage per time unit x time remaining + the current cycles usage without adjustment.
        new StringBuilder("Forecast getForecastUsageWithoutAdjustment. averageUsage: ").append(averageUsagePerUnit)
                .append(". timeRemainingInPeriod: ").append(timeRemainingInPeriod).append(". totalUsageFromPlanStartDate: ").append(totalUsageFromPlanStartDate);
        // For example, 3,000 bytes over a 3,000,000 ms window is 0.001 per ms. With 10,000,000 ms
        // left and 5,000 bytes used this cycle, the forecast is 5,000 + 10,000 = 15,000.
        forcastUsageWithoutAdjustment = (long) (totalUsageFromPlanStartDate + timeRemainingInPeriod * averageUsagePerUnit);
        return forcastUsageWithoutAdjustment;
    }

    /**
     * Updates the daily alert rule once per calendar day for non shared plans.
     *
     * @param planConfig Plan config to check.
     */
    public void checkBillingCycleReset(IPlanConfig planConfig) {
        // The daily rule is rebuilt at most once per calendar day in the default time zone.
        // lastRunDate advances inside createOrUpdateDailyRule.
        Date currentDate = new Date();
        Date previousDate = this.lastRunDate;

        Calendar currentCal = Calendar.getInstance();
        Calendar previousCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        previousCal.setTime(previousDate);

        boolean isSameDay;
        // Compare the calendar day of both dates.
        isSameDay = currentCal.get(Calendar.YEAR) == previousCal.get(Calendar.YEAR) && currentCal.get(Calendar.DAY_OF_YEAR) == previousCal.get(Calendar.DAY_OF_YEAR);

        // Check if the alert rules have been updated today.
        if (!isSameDay && !planConfig.getIsShared()) {
            // New day. Create/update alert rules.
            createOrUpdateDailyRule(planConfig, currentDate, true, false);
        }
    }


    /**
     * Sets the threshold of a billing cycle summary rule to the end of the current period.
     *
     * @param rule
     */
    public void updateBillingCycleThreshold(IAlertRule rule) {
        // Only billing cycle summary rules are changed; other rules are neither modified nor
        // saved.
        if (AutomaticRuleNames.fromRuleName(rule.getRuleName()) == AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY) {
            IPlanConfig planConfig = rule.getPlanConfig();
            long cycleThreshold = DateUtils.getPeriodEndDate(planConfig).getTime();
            long billingCycleDate = System.currentTimeMillis();
            // A non-recurring plan whose period has ended gets threshold 0; otherwise the
            // threshold moves to the current period end.
            if (!planConfig.getIsRecurring() && billingCycleDate > cycleThreshold) {
                rule.setThreshold(0);
            } else {
                rule.setThreshold(cycleThreshold);
            }
            saveAlertRule(rule, planConfig.getIsShared());
        }
    }

    // *** Private Methods ***

    /**
     * Creates or updates the daily alert rule.
     *
     * @param planConfig
     * @param now
     * @param enable     whether enable the daily rule.
     * @param createOnly whether only create daily rule.
     */
    private void createOrUpdateDailyRule(IPlanConfig planConfig, Date now, boolean enable, boolean createOnly) {
        String ruleName = AutomaticRuleNames.getRuleName(planConfig, AutomaticRuleNames.AUTOMATIC_RULE_DAILY);
        IAlertRule alertRule = getOrCreateAlertRule(planConfig, ruleName);

        if (alertRule.getId() == 0 || !createOnly) {
            // today is the start of the current day, so the usage counted runs from period start
            // to midnight and excludes today's usage.
            Date today = DateUtils.getBoundary(now, IntervalTypeEnum.Daily, 1, null, BillingPeriodBoundary.StartBoundary);
            Date periodStartDate = planConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary);
            // Checking the current usage amount.
            long rollover = PlanConfigDurationCalculator.calculate(planConfig, engineContext.getService().getStore());
            long remainingAllowance = getRemainingAllowance(planConfig, now);
            long currentUsageAmount = getUsageBetween(planConfig, periodStartDate.getTime(), today.getTime());
            // Clamped at 0. For example, remaining 1000, plan duration 0 and 400 already used give
            // 600, which is passed to getDailyAllowance.
            long allowance = Math.max(0, remainingAllowance + rollover - currentUsageAmount);
            // The forecast logic which adjusts the forecast for days.
            long cycleAllowance = PlanPeriodHelper.getDailyAllowance(planConfig, now, allowance);

            // Check unlimited rule.
            if (!removeRuleIfUnlimited(alertRule, cycleAllowance)) {
                // Update automatic alert attributes.
                alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                // Set alert name.
                alertRule.setRuleName(ruleName);
                // Set alert plan config.
                alertRule.setPlanConfig(planConfig);
                // Set interval type.
                alertRule.setIntervalType(IntervalTypeEnum.Daily);
                // Set interval.
                alertRule.setInterval(1);
                // Set is aligned to plan.
                alertRule.setIsAlignedToPlan(false);
                // Set as enabled if it is new.
                if (alertRule.getId() == 0) {
                    alertRule.setEnabled(enable);
                }
                // Set alert threshold.
                alertRule.setThreshold(cycleAllowance);
                // Persist the alert.
                saveAlertRule(alertRule, planConfig.getIsShared());
            }

            // This is set even when the rule was removed as unlimited, so checkBillingCycleReset
            // won't retry until the next day. With createOnly and a stored rule, it is not
            // updated.
            this.lastRunDate = now;
        }
    }

    /**
     * Deletes the specified alert rule.
     *
     * @param planConfig
     * @param alertRuleType
     */
    private void deleteAlertRule(IPlanConfig planConfig, AutomaticRuleNames alertRuleType) {
        // getOrCreateAlertRule serves only as a lookup here; an unsaved rule (id 0) means there is
        // nothing to delete.
        String ruleName;

        IAlertRule alertRule;
        ruleName = AutomaticRuleNames.getRuleName(planConfig, alertRuleType);
        alertRule = getOrCreateAlertRule(planConfig, ruleName);
        if (alertRule.getId() != 0) {
            if (!planConfig.getIsShared()) {
                dataSource.deleteAlertRule((AlertRule) alertRule);
            } else {
                dataSource.deleteSharedPlanAlertRule((SharedPlanAlertRule) alertRule);
            }
        }
    }

    /**
     * Gets the amount of data remaining within the cycle for the given plan config.
     *
     * @param planConfig
     * @param sample
     * @return
     */
    private static long getRemainingAllowance(IPlanConfig planConfig, Date sample) {
        // Get the plans usage limit cap.
        long usageThreshold = planConfig.getUsageLimit();

        long remainingData = 0;
        // -1 marks an unlimited plan and is passed through unchanged.
        if (usageThreshold == -1L) {
            remainingData = -1L;
        } else {
            // Get the amount of data remaining in the allowance.
            remainingData = Math.max(0, usageThreshold - planConfig.getPlanAdjustmentValueAtTime(sample));
            if (planConfig.getIsShared()) {
                // Shared plans report no remaining allowance.
                remainingData = 0;
            }
        }

        return remainingData;
    }

    /**
     * Retrieves the data usage figure within the period selected by the user.
     *
     * @param planConfig
     * @param startTime
     * @param endTime
     * @return
     */
    final long getUsageBetween(IPlanConfig planConfig, long startTime, long endTime) {
        if (planConfig.getIsShared()) {
            // Gets the time specific usage for this timespan (zero rated in this instance still counts towards this sum)
            return dataSource.getTotalUsage(startTime, endTime);
        } else {
            // Get elapsed usage for this cycle that was not zero rated.
            return dataSource.getPlanUsage(startTime, endTime, Arrays.asList(((PlanConfig) planConfig)), UsageFilterEnum.NonZeroRatedOnly);
        }
    }

    /**
     * Gets an existing or creates a new alert rule.
     *
     * @param planConfig
     * @param ruleName
     * @return
     */
    private IAlertRule getOrCreateAlertRule(IPlanConfig planConfig, String ruleName) {
        // Returns a fresh rule with id 0 when none is stored; callers treat id 0 as "create" and
        // as the cue to set the enabled flag. Shared plans must be a SharedPlanPlanConfig and
        // others a PlanConfig, or the cast throws.
        IAlertRule alertRule;

        // Retrieve the current alert info from the data source.
        if (planConfig.getIsShared()) {
            alertRule = dataSource.getSharedPlanAlertRule((SharedPlanPlanConfig) planConfig, ruleName);
            if (alertRule == null) {
                // The alert does not exist yet. Create it.
                alertRule = new SharedPlanAlertRule();
            }
        } else {
            alertRule = dataSource.getAlertRule((PlanConfig) planConfig, ruleName);
            if (alertRule == null) {
                // The alert does not exist yet. Create it.
                alertRule = new AlertRule();
            }
        }
        return alertRule;
    }

    /**
     * Saves an alert rule.
     *
     * @param alertRule The alert to save.
     * @param isShared  Indicates whether the alert and configuration is for a shared planConfig.
     */
    private void saveAlertRule(IAlertRule alertRule, boolean isShared) {
        // isShared must match the rule's class, or the cast throws ClassCastException.
        if (alertRule.getId() != 0) {
            // The alert exists, so update it.
            if (isShared) {
                dataSource.updateSharedPlanAlertRule((SharedPlanAlertRule) alertRule);
            } else {
                dataSource.updateAlertRule((AlertRule) alertRule);
            }
            new StringBuilder("Updated alert rule: ").append(alertRule);
        } else {
            // The alert does not exist yet, so create it.
            if (isShared) {
                dataSource.createSharedPlanAlertRule((SharedPlanAlertRule) alertRule);
            } else {
                dataSource.createAlertRule((AlertRule) alertRule);
            }
            new StringBuilder("Created alert rule: ").append(alertRule);
        }
    }

    /**
     * Checks if the plan rule has unlimited data and if so, ensures the rule is disabled and removed
     *
     * @param alertRule
     * @param usageLimit
     * @return
     */
    private boolean removeRuleIfUnlimited(IAlertRule alertRule, long usageLimit) {
        // Returns true when the caller must skip the update. A stored rule is deleted using the
        // table chosen from its own plan config, so a stored rule must carry one.
        if (usageLimit == -1 || usageLimit == 0) // Check for 0 to support plans used only for time sessions.
        {
            if (alertRule.getId() != 0) {
                if (!(((IPlanConfig) alertRule.getPlanConfig()).getIsShared())) {
                    dataSource.deleteAlertRule((AlertRule) alertRule);
                } else {
                    dataSource.deleteSharedPlanAlertRule((SharedPlanAlertRule) alertRule);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only for a recurring plan with a one-day interval.
     */
    private static boolean isDailyRecurring(IPlanConfig planConfig) {
        return (planConfig.getIntervalType() == IntervalTypeEnum.Daily && planConfig.getIntervalCount() == 1) && planConfig.getIsRecurring();
    }
}
