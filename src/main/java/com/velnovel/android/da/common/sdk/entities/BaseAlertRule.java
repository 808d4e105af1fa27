package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;

import java.util.Date;

/**
 * The alert rule fields shared by AlertRule and SharedPlanAlertRule, stored through ORMLite by
 * both. A rule aligned to its plan counts over the plan's periods; otherwise over its own periods
 * of interval units of intervalType, starting at the start of each hour, day, week or month.
 * A rule's name is its key within its plan.
 */
public abstract class BaseAlertRule implements IAlertRule, Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int              mId;
    @DatabaseField(columnName = "rule_name")
    private String           mRuleName;
    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum     mRuleType;
    @DatabaseField(columnName = "enabled")
    private boolean          mEnabled;
    @DatabaseField(columnName = "disable_data")
    private boolean          mDisableData;
    @DatabaseField(columnName = "interval")
    private int              mInterval;
    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum mIntervalType;
    @DatabaseField(columnName = "threshold")
    private long             mThreshold;
    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean          mIsAlignedToPlan;

    protected BaseAlertRule()
    {
    }

    protected BaseAlertRule(Parcel in)
    {
        mId = in.readInt();
        mRuleName = in.readString();
        mRuleType = Parcels.readEnum(in, RuleTypeEnum.class);
        mEnabled = Parcels.readBoolean(in);
        mDisableData = Parcels.readBoolean(in);
        mInterval = in.readInt();
        mIntervalType = Parcels.readEnum(in, IntervalTypeEnum.class);
        mThreshold = in.readLong();
        mIsAlignedToPlan = Parcels.readBoolean(in);
        // The subclass' plan field has no initializer, so this survives its construction.
        setPlanConfig((IPlanConfig) in.readParcelable(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Same order as the Parcel constructor.
        out.writeInt(mId);
        out.writeString(mRuleName);
        Parcels.writeEnum(out, mRuleType);
        Parcels.writeBoolean(out, mEnabled);
        Parcels.writeBoolean(out, mDisableData);
        out.writeInt(mInterval);
        Parcels.writeEnum(out, mIntervalType);
        out.writeLong(mThreshold);
        Parcels.writeBoolean(out, mIsAlignedToPlan);
        out.writeParcelable((Parcelable) getPlanConfig(), flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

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
    public String getKey()
    {
        return mRuleName;
    }

    @Override
    public boolean getEnabled()
    {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean value)
    {
        mEnabled = value;
    }

    @Override
    public boolean getDisableData()
    {
        return mDisableData;
    }

    @Override
    public void setDisableData(boolean value)
    {
        mDisableData = value;
    }

    @Override
    public int getInterval()
    {
        return mInterval;
    }

    @Override
    public void setInterval(int value)
    {
        mInterval = value;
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
    public long getThreshold()
    {
        return mThreshold;
    }

    @Override
    public void setThreshold(long value)
    {
        mThreshold = value;
    }

    @Override
    public String getRuleName()
    {
        return mRuleName;
    }

    @Override
    public void setRuleName(String value)
    {
        mRuleName = value;
    }

    @Override
    public RuleTypeEnum getRuleType()
    {
        return mRuleType;
    }

    @Override
    public void setRuleType(RuleTypeEnum value)
    {
        mRuleType = value;
    }

    @Override
    public boolean getIsAlignedToPlan()
    {
        return mIsAlignedToPlan;
    }

    @Override
    public void setIsAlignedToPlan(boolean value)
    {
        mIsAlignedToPlan = value;
    }

    @Override
    public Date clampToPeriodBoundary(Date date, BillingPeriodBoundary boundary)
    {
        IPlanConfig planConfig = getPlanConfig();
        return (mIsAlignedToPlan && planConfig != null)
                ? planConfig.clampToPeriodBoundary(date, boundary)
                : DateUtils.getBoundary(date, mIntervalType, mInterval, null, boundary);
    }

    /**
     * An enabled rule applies while its plan is active.
     */
    @Override
    public boolean isActiveAtTime(Date date)
    {
        IPlanConfig planConfig = getPlanConfig();
        return mEnabled && (planConfig == null || planConfig.isActiveAtTime(date));
    }

    /**
     * The threshold of an AbsoluteThreshold rule; 0 for a Time rule, whose threshold is a
     * timestamp.
     */
    @Override
    public long getThresholdAsByteCount()
    {
        return (mRuleType == RuleTypeEnum.Time) ? 0 : mThreshold;
    }

    /**
     * The plan's adjustment at date for a rule aligned to its plan; 0 otherwise.
     */
    @Override
    public long getAssociatedPlanAdjustmentValueAtTime(Date date)
    {
        IPlanConfig planConfig = getPlanConfig();
        return (mIsAlignedToPlan && planConfig != null) ? planConfig.getPlanAdjustmentValueAtTime(date) : 0;
    }
}
