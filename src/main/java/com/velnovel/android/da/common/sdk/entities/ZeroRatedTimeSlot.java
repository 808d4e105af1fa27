/*
 * An ORMLite-mapped, Parcelable record of one recurring weekly window. It holds a start offset in
 * seconds into the day, a duration in seconds, and a bitmask of weekdays. getIsTimeInSlot turns a
 * Date into a day bit and a seconds-into-day count, then checks both against that window. The
 * toggle and isDay methods edit and test the weekday mask. writeToParcel and readFromParcel must
 * keep the same field order so that a slot sent through a Parcel comes back with the same values.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each instance maps to one row of this table; the column names below are the ones ORMLite stores.
 */
@DatabaseTable(tableName = "zero_rated_time_slot")
public class ZeroRatedTimeSlot implements Parcelable
{
    // ---------------------------------------------------------------------------------------------
    // Public Constants
    // ---------------------------------------------------------------------------------------------
    
    public static final int SUNDAY      = 0x1;
    /**
     * Each day owns one bit, in the order of Calendar.DAY_OF_WEEK minus one: Calendar.SUNDAY (1)
     * maps to 1 << 0 = 0x1 and Calendar.SATURDAY (7) maps to 1 << 6 = 0x40. Days combine with OR,
     * so MONDAY | FRIDAY = 0x22.
     */
    public static final int MONDAY      = 0x2;
    public static final int TUESDAY     = 0x4;
    public static final int WEDNESDAY   = 0x8;
    public static final int THURSDAY    = 0x10;
    public static final int FRIDAY      = 0x20;
    public static final int SATURDAY    = 0x40;
    
    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------
    
    @DatabaseField(columnName = "id", generatedId = true)
    private int          mId;
    /**
     * Links the slot to its owning PlanConfig row; canBeNull is false, so a plan config must be
     * set before the slot is stored. With ORMLite's foreignAutoCreate, a plan config that is not
     * yet stored is inserted along with the slot. foreignAutoRefresh loads its full fields when
     * the slot is queried.
     */
    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private PlanConfig   mPlanConfig;
    @DatabaseField(columnName = "start_time")
    private int          mStartTime;         // Measured in seconds, using a 24 hour clock, ranging from 0-86399.
    @DatabaseField(columnName = "duration")
    private int          mDuration;          // Measured in seconds
    /**
     * Bitmask built from the day constants above; a slot with 0 never matches any date in
     * getIsTimeInSlot.
     */
    @DatabaseField(columnName = "days")
    private int          mDays;
        
    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------
    
    public ZeroRatedTimeSlot()
    {
        
    }

    /**
     * Constructs an instance of the Zeroratedtimeslot class using the contents of Parcelable source.
     * 
     * @param source
     *            - The source Parcelable.
     */
    public ZeroRatedTimeSlot(Parcel source) 
    {
        // Reads fields in the exact order writeToParcel wrote them.
        readFromParcel(source);
    }
    
    // ---------------------------------------------------------------------------------------------
    // Getters and Setters
    // ---------------------------------------------------------------------------------------------
    
    public int getId()
    {
        return mId;
    }
    
    public void setId(int id)
    {
        this.mId = id;
    }
    
    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }
    
    public void setPlanConfig(PlanConfig planConfig)
    {
        this.mPlanConfig = planConfig;
    }
    
    public int getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(int startTime)
    {
        this.mStartTime = startTime;
    }
    
    /**
     * Not wrapped at midnight: with start 79200 (22:00) and duration 7200, this returns 86400.
     * getIsTimeInSlot only compares seconds within the same calendar day, so the part of a window
     * past midnight never matches on the following day.
     */
    public int getEndTime()
    {
        return mStartTime + mDuration;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public void setDuration(int duration)
    {
        this.mDuration = duration;
    }

    public void setDays(int days)
    {
        this.mDays = days;
    }

    public int getDays()
    {
        return mDays;
    }
    
    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------

    public boolean getIsTimeInSlot(Date date)
    {
        // Calendar.getInstance uses the default time zone and locale, so both the weekday and the
        // time of day are local to the device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        
        // A second calendar is cleared to the start of the same day, and its millis are subtracted
        // from the date. For 14:30:15 that gives 52,215,000 ms, then 52215 seconds after integer
        // division drops the leftover millis.
        Calendar dateClearedToStartOfDay = Calendar.getInstance();
        dateClearedToStartOfDay.setTime(date);
        DateUtils.clearTime(dateClearedToStartOfDay);
        long millisIntoDay = date.getTime() - dateClearedToStartOfDay.getTimeInMillis();
        long secondsIntoDay = millisIntoDay / 1000;

        // Convert from 0 index to power of 2
        day -= 1;
        int powerOfTwo = 1 << day;
        
        // The window is half-open, inclusive at the start and exclusive at the end. With start
        // 3600 and duration 1800, second 3600 matches but second 5400 does not. The weekday bit
        // must also be set.
        return (isDay(powerOfTwo) && (secondsIntoDay >= getStartTime()) && (secondsIntoDay < getEndTime()));
    }
    
    /**
     * With lit true the given bits are set; with lit false they are cleared. Bits not in weekdays
     * are left as they were. For example, mDays 0x3 with weekdays 0x2 and lit false becomes 0x1.
     */
    public void toggleDays(int weekdays, boolean lit)
    {
        if (lit)
        {
            mDays |= weekdays;
        }
        else
        {
           mDays &= ~weekdays; 
        }
    }

    public void toggleDays(int weekdays)
    {
        // XOR flips each given bit, so a day that was on turns off and one that was off turns on.
        // Calling it twice with the same mask restores mDays.
        mDays ^= weekdays;
    }

    public boolean isDay(int weekday)
    {
        // True if any bit of the argument is set, so a combined mask such as MONDAY | TUESDAY
        // (0x6) matches a slot holding either day.
        return (mDays & weekday) > 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------------------------------------

    private List<String> getFields()
    {
        // Lists only the scalar fields for toString; the plan config is left out.
        List<String> fields = new ArrayList<String>();

        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mStartTime [%d]", mStartTime));
        fields.add(Logger.format("mDuration [%d]", mDuration));
        fields.add(Logger.format("mDays [%d]", mDays));

        return fields;
    }
    
    // ---------------------------------------------------------------------------------------------
    // Overridden Methods _ Parcelable
    // ---------------------------------------------------------------------------------------------

    @Override
    public int describeContents() 
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        // Write order here is id, plan config, start, duration, days, and readFromParcel must read
        // in the same order, or every later field gets the wrong value.
        out.writeInt(mId);
        // The plan config is nested as its own Parcelable; a null plan config is written as null
        // and read back as null.
        out.writeParcelable(mPlanConfig, flags);
        out.writeInt(mStartTime);
        out.writeInt(mDuration);
        out.writeInt(mDays);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        // PlanConfig's class loader is passed so that the nested object can be instantiated on the
        // receiving side.
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
        mStartTime = in.readInt();
        mDuration = in.readInt();
        mDays = in.readInt();
    }

    /** this is used to regenerate your object. All Parcelables must have a 
     * CREATOR that implements these two methods.
     */
    public static final Parcelable.Creator<ZeroRatedTimeSlot> CREATOR = new Parcelable.Creator<ZeroRatedTimeSlot>() 
                                                                        {
                                                                            // Builds a slot through the Parcel constructor,
                                                                            // which reads the fields in write order.
                                                                            public ZeroRatedTimeSlot createFromParcel(Parcel in) 
                                                                            {
                                                                                return new ZeroRatedTimeSlot(in);
                                                                            }
                                                                    
                                                                            public ZeroRatedTimeSlot[] newArray(int size) 
                                                                            {
                                                                                return new ZeroRatedTimeSlot[size];
                                                                            }
                                                                        };
    
    // ---------------------------------------------------------------------------------------------
    // Overridden Methods _ Object
    // ---------------------------------------------------------------------------------------------

    @Override
    public String toString() 
    {
        // Fields
        List<String> fields = getFields();

        // Joins the getFields entries with commas, in the order id, start, duration, days.
        return StringUtils.join(fields, ",");
    }
};
