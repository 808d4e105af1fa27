package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;

import java.util.Date;

/**
 * Alert rule attached to a plan through getPlanConfig. getThreshold returns the stored value. Use
 * getThresholdAsByteCount wherever a byte count is needed.
 */
public interface IAlertRule
{
    int getId();
    
    void setId(int value);
    
    /**
     * Has no setter. Within a plan, syncFetchAlertRuleForPlanByName looks a rule up by this key.
     */
    String getKey();
    
    boolean getEnabled();
    
    void setEnabled(boolean value);
    
    boolean getDisableData();
    
    void setDisableData(boolean value);
    
    int getInterval();
    
    void setInterval(int value);
    
    IntervalTypeEnum getIntervalType();
    
    void setIntervalType(IntervalTypeEnum value);
    
    long getThreshold();
    
    void setThreshold(long value);
    
    String getRuleName();
    
    void setRuleName(String value);
    
    RuleTypeEnum getRuleType();
    
    void setRuleType(RuleTypeEnum value);
    
    /**
     * The rule's clampToPeriodBoundary and getAssociatedPlanAdjustmentValueAtTime have the same
     * shape as IPlanConfig's clampToPeriodBoundary and getPlanAdjustmentValueAtTime.
     */
    IPlanConfig getPlanConfig();
    
    void setPlanConfig(IPlanConfig value);
    
    boolean getIsAlignedToPlan();
    
    void setIsAlignedToPlan(boolean value);
    
    /**
     * Takes a period boundary and returns the absolute date in relation to this alert.
     * @param date - the date
     * @param boundary - the period boundary to clamp to
     * @return the absolute date
     */
    Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary);
    
    /**
     * Checks if the given rule applies to the supplied date.
     * @param date the date to check
     * @return true if rule applies, otherwise false
     */
    boolean isActiveAtTime(Date date);
    
    /**
     * Returns a long representing the threshold as a byte count.
     */
    long getThresholdAsByteCount();
    
    /**
     * Gets the planAdjustment that was in place at a given date
     */
    long getAssociatedPlanAdjustmentValueAtTime(Date date);
}
