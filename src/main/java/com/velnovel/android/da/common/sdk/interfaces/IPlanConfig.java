package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.Date;

/**
 * Plan configuration used by alert rules, usage fetches and the zero-rated rules.
 * getExpirationDate, isActive, getIsShared and getGroup have no setters here.
 */
public interface IPlanConfig
{
    int getId();
    
    void setId(int value);
    
    UsageCategoryEnum getUsageCategory();
    
    void setUsageCategory(UsageCategoryEnum value);
    
    MobileSubscriber getSubscriber();
    
    void setSubscriber(MobileSubscriber value);
    
    long getPlanPeriodDuration();
    
    /**
     * Takes a point in time, so the adjustment may differ across the life of the plan. Compare
     * getUsageLimitAdjustment, which returns a single value.
     */
    long getPlanAdjustmentValueAtTime(Date time);
    
    IntervalTypeEnum getIntervalType();
    
    void setIntervalType(IntervalTypeEnum value);
    
    /**
     * Paired with getIntervalType. IAlertRule exposes the same pair as getInterval and
     * getIntervalType.
     */
    int getIntervalCount();
    
    void setIntervalCount(int value);
    
    Date getExpirationDate();
    
    boolean isActive();
    
    /**
     * Determines whether or not the billing period of this plan config is equivalent to the supplied plan config.
     * 
     * @param otherPlanConfig the plan config to be compared with this one
     * @return boolean specifying whether or not the plan config boundaries match the other supplied plan config boundaries.
     */
    boolean isBillingPeriodEquivalentTo(IPlanConfig otherPlanConfig);
    
    /**
     * Takes a period boundary and returns the absolute date in relation to start date and end date
     * @param date - the date
     * @param boundary - the period boundary to clamp to
     * @return the absolute date
     */
    Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary);
    
    /**
     * Takes a period boundary and returns the absolute date in relation to start date and end date,
     * optionally performing an inclusive clamp.
     * @param date - the date
     * @param boundary - the period boundary to clamp to
     * @param inclusiveClamp - whether the clamp is inclusive
     * @return the absolute date
     */
    Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary, boolean inclusiveClamp);
    
    /**
     * Checks whether specified date conforms to the plan boundary defined by this IPlanConfig.
     * @param date - The date being checked.
     * @return true if the date is within the plan config boundary otherwise false.
     */
    boolean isActiveAtTime(Date date);
    
    boolean getIsRollover();
    
    void setIsRollover(boolean value);
    
    boolean getIsConfigured();
    
    void setIsConfigured(boolean isConfiguredValue);
    
    PlanModeTypeEnum getPlanModeType();
    
    void setPlanModeType(PlanModeTypeEnum value);
    
    Date getStartDate();
    
    void setStartDate(Date value);
    
    long getUsageLimit();
    
    void setUsageLimit(long value);
    
    /**
     * The adjustment value and its date have separate setters. Nothing in this interface ties them
     * together, so callers that change one must keep the other in step.
     */
    long getUsageLimitAdjustment();
    
    void setUsageLimitAdjustment(long value);
    
    Date getUsageLimitAdjustmentDate();
    
    void setUsageLimitAdjustmentDate(Date value);
    
    boolean getIsRoaming();
    
    void setIsRoaming(boolean isRoaming);
    
    boolean getIsShared();
    
    boolean getIsRecurring();
    
    void setIsRecurring(boolean value);
    
    IGroup getGroup();
    
    /**
     * Declared to return IPlanConfig, not the implementing class, so callers that need the
     * concrete type must cast.
     */
    IPlanConfig copy();
}
