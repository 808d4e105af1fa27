package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * The plan rules shared by PlanConfig and SharedPlanPlanConfig, stored through ORMLite by both.
 *
 * A plan's periods are intervalCount units of intervalType long and are counted from startDate,
 * which also carries the start day and hour (see DateUtils.getBoundary). A recurring plan repeats
 * its period in both directions; a non-recurring (prepaid) plan has a single period, from
 * startDate to its expiration date. Period ends are exclusive: the end of one period is the start
 * of the next.
 *
 * usageLimit is in bytes, -1 for an unlimited plan. usageLimitAdjustment is the usage the user
 * entered minus the usage measured at usageLimitAdjustmentDate; it applies for the whole period
 * that contains that date. isRollover carries unused data over into the next period.
 */
public abstract class BasePlanConfig implements IPlanConfig, Parcelable, Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int               mId;
    @DatabaseField(columnName = "mobile_subscriber_id", foreign = true, foreignAutoRefresh = true)
    private MobileSubscriber  mSubscriber;
    @DatabaseField(columnName = "plan_mode_type")
    private PlanModeTypeEnum  mPlanModeType;
    @DatabaseField(columnName = "usage_category")
    private UsageCategoryEnum mUsageCategory;
    @DatabaseField(columnName = "is_roaming")
    private boolean           mIsRoaming;
    @DatabaseField(columnName = "is_configured")
    private boolean           mIsConfigured;
    @DatabaseField(columnName = "is_recurring")
    private boolean           mIsRecurring;
    @DatabaseField(columnName = "is_rollover")
    private boolean           mIsRollover;
    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum  mIntervalType;
    @DatabaseField(columnName = "interval_count")
    private int               mIntervalCount;
    @DatabaseField(columnName = "start_date", dataType = DataType.DATE_LONG)
    private Date              mStartDate;
    @DatabaseField(columnName = "usage_limit")
    private long              mUsageLimit;
    @DatabaseField(columnName = "usage_limit_adjustment")
    private long              mUsageLimitAdjustment;
    @DatabaseField(columnName = "usage_limit_adjustment_date", dataType = DataType.DATE_LONG)
    private Date              mUsageLimitAdjustmentDate;

    /**
     * A new plan is unconfigured, unlimited, recurring monthly from the start of the current
     * month, and counts data.
     */
    protected BasePlanConfig()
    {
        mUsageCategory = UsageCategoryEnum.Data;
        mIsRecurring = true;
        mIntervalType = IntervalTypeEnum.Monthly;
        mIntervalCount = 1;
        mStartDate = DateUtils.getBoundary(new Date(), IntervalTypeEnum.Monthly, 1, null, BillingPeriodBoundary.StartBoundary);
        mUsageLimit = -1;
    }

    protected BasePlanConfig(Parcel in)
    {
        mId = in.readInt();
        mSubscriber = in.readParcelable(MobileSubscriber.class.getClassLoader());
        mPlanModeType = Parcels.readEnum(in, PlanModeTypeEnum.class);
        mUsageCategory = Parcels.readEnum(in, UsageCategoryEnum.class);
        mIsRoaming = Parcels.readBoolean(in);
        mIsConfigured = Parcels.readBoolean(in);
        mIsRecurring = Parcels.readBoolean(in);
        mIsRollover = Parcels.readBoolean(in);
        mIntervalType = Parcels.readEnum(in, IntervalTypeEnum.class);
        mIntervalCount = in.readInt();
        mStartDate = Parcels.readDate(in);
        mUsageLimit = in.readLong();
        mUsageLimitAdjustment = in.readLong();
        mUsageLimitAdjustmentDate = Parcels.readDate(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Same order as the Parcel constructor.
        out.writeInt(mId);
        out.writeParcelable(mSubscriber, flags);
        Parcels.writeEnum(out, mPlanModeType);
        Parcels.writeEnum(out, mUsageCategory);
        Parcels.writeBoolean(out, mIsRoaming);
        Parcels.writeBoolean(out, mIsConfigured);
        Parcels.writeBoolean(out, mIsRecurring);
        Parcels.writeBoolean(out, mIsRollover);
        Parcels.writeEnum(out, mIntervalType);
        out.writeInt(mIntervalCount);
        Parcels.writeDate(out, mStartDate);
        out.writeLong(mUsageLimit);
        out.writeLong(mUsageLimitAdjustment);
        Parcels.writeDate(out, mUsageLimitAdjustmentDate);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    protected void copyFrom(BasePlanConfig other)
    {
        mId = other.mId;
        mSubscriber = other.mSubscriber;
        mPlanModeType = other.mPlanModeType;
        mUsageCategory = other.mUsageCategory;
        mIsRoaming = other.mIsRoaming;
        mIsConfigured = other.mIsConfigured;
        mIsRecurring = other.mIsRecurring;
        mIsRollover = other.mIsRollover;
        mIntervalType = other.mIntervalType;
        mIntervalCount = other.mIntervalCount;
        mStartDate = other.mStartDate;
        mUsageLimit = other.mUsageLimit;
        mUsageLimitAdjustment = other.mUsageLimitAdjustment;
        mUsageLimitAdjustmentDate = other.mUsageLimitAdjustmentDate;
    }

    // ---------------------------------------------------------------------------------------------
    // Stored values
    // ---------------------------------------------------------------------------------------------

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public void setId(int value)
    {
        mId = value;
    }

    @Override
    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    @Override
    public void setUsageCategory(UsageCategoryEnum value)
    {
        mUsageCategory = value;
    }

    @Override
    public MobileSubscriber getSubscriber()
    {
        return mSubscriber;
    }

    @Override
    public void setSubscriber(MobileSubscriber value)
    {
        mSubscriber = value;
    }

    @Override
    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    @Override
    public void setIntervalType(IntervalTypeEnum value)
    {
        mIntervalType = value;
    }

    @Override
    public int getIntervalCount()
    {
        return mIntervalCount;
    }

    @Override
    public void setIntervalCount(int value)
    {
        mIntervalCount = value;
    }

    @Override
    public boolean getIsRollover()
    {
        return mIsRollover;
    }

    @Override
    public void setIsRollover(boolean value)
    {
        mIsRollover = value;
    }

    @Override
    public boolean getIsConfigured()
    {
        return mIsConfigured;
    }

    @Override
    public void setIsConfigured(boolean isConfiguredValue)
    {
        mIsConfigured = isConfiguredValue;
    }

    @Override
    public PlanModeTypeEnum getPlanModeType()
    {
        return mPlanModeType;
    }

    @Override
    public void setPlanModeType(PlanModeTypeEnum value)
    {
        mPlanModeType = value;
    }

    @Override
    public Date getStartDate()
    {
        return mStartDate;
    }

    @Override
    public void setStartDate(Date value)
    {
        mStartDate = value;
    }

    @Override
    public long getUsageLimit()
    {
        return mUsageLimit;
    }

    @Override
    public void setUsageLimit(long value)
    {
        mUsageLimit = value;
    }

    @Override
    public long getUsageLimitAdjustment()
    {
        return mUsageLimitAdjustment;
    }

    @Override
    public void setUsageLimitAdjustment(long value)
    {
        mUsageLimitAdjustment = value;
    }

    @Override
    public Date getUsageLimitAdjustmentDate()
    {
        return mUsageLimitAdjustmentDate;
    }

    @Override
    public void setUsageLimitAdjustmentDate(Date value)
    {
        mUsageLimitAdjustmentDate = value;
    }

    @Override
    public boolean getIsRoaming()
    {
        return mIsRoaming;
    }

    @Override
    public void setIsRoaming(boolean isRoaming)
    {
        mIsRoaming = isRoaming;
    }

    @Override
    public boolean getIsRecurring()
    {
        return mIsRecurring;
    }

    @Override
    public void setIsRecurring(boolean value)
    {
        mIsRecurring = value;
    }

    // ---------------------------------------------------------------------------------------------
    // Period rules
    // ---------------------------------------------------------------------------------------------

    /**
     * The length of the period that contains now, in milliseconds.
     */
    @Override
    public long getPlanPeriodDuration()
    {
        Date now = new Date();
        return clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary).getTime()
                - clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary).getTime();
    }

    /**
     * The adjustment if it was made within the period that contains time (now when null),
     * otherwise 0.
     */
    @Override
    public long getPlanAdjustmentValueAtTime(Date time)
    {
        if (mUsageLimitAdjustmentDate == null)
        {
            return 0;
        }
        Date at = (time == null) ? new Date() : time;
        return (!mUsageLimitAdjustmentDate.before(clampToPeriodBoundary(at, BillingPeriodBoundary.StartBoundary))
                && mUsageLimitAdjustmentDate.before(clampToPeriodBoundary(at, BillingPeriodBoundary.EndBoundary)))
                ? mUsageLimitAdjustment : 0;
    }

    /**
     * The end of a non-recurring plan's only period; null for a recurring plan, which never
     * expires.
     */
    @Override
    public Date getExpirationDate()
    {
        return (mIsRecurring || mStartDate == null) ? null : DateUtils.getBoundary(mStartDate, mIntervalType, mIntervalCount, mStartDate, BillingPeriodBoundary.EndBoundary);
    }

    @Override
    public boolean isActive()
    {
        return isActiveAtTime(new Date());
    }

    /**
     * A plan is active from its start date on; a non-recurring plan only until it expires.
     */
    @Override
    public boolean isActiveAtTime(Date date)
    {
        if (mStartDate == null || date.before(mStartDate))
        {
            return false;
        }
        return mIsRecurring || date.before(getExpirationDate());
    }

    /**
     * Equivalent when both plans' current periods start and end at the same moments.
     */
    @Override
    public boolean isBillingPeriodEquivalentTo(IPlanConfig otherPlanConfig)
    {
        Date now = new Date();
        return otherPlanConfig != null
                && clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary).equals(otherPlanConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary))
                && clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary).equals(otherPlanConfig.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary));
    }

    @Override
    public Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary)
    {
        return clampToPeriodBoundary(date, boundary, false);
    }

    /**
     * The start or end of the plan period containing date (of the only period, for a
     * non-recurring plan). The end is exclusive; with inclusiveClamp it is the last millisecond
     * inside the period.
     */
    @Override
    public Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary, boolean inclusiveClamp)
    {
        Date clamped = DateUtils.getBoundary(mIsRecurring ? date : mStartDate, mIntervalType, mIntervalCount, mStartDate, boundary);
        return (inclusiveClamp && boundary == BillingPeriodBoundary.EndBoundary) ? new Date(clamped.getTime() - 1) : clamped;
    }
}
