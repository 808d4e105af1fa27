/*
 * Value object describing a usage query: a start and end date, category, active flag, interval
 * type, anchor date, and a schema version that the constructor sets to 1. equals compares all
 * seven fields, with the three dates compared null-safely. hashCode returns a constant, so
 * requests that compare equal always hash alike.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.Date;

/**
 * 
 * UsageRequest
 */
public final class UsageRequest extends DataSource
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/

    // Declare fields.
    private Date startDate;
    private Date endDate;
    private UsageCategoryEnum category;
    private boolean active;
    private IntervalTypeEnum intervalType;
    /**
     * Private and set only by the constructor, so every instance holds 1. It is still part of the
     * equality check.
     */
    private int schemaVersion;
    private Date anchorDate;

    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    /**
     * Creates a usage request.
     */
    public UsageRequest(Date startDate, Date endDate, UsageCategoryEnum category, boolean active, IntervalTypeEnum intervalType, Date anchorDate)
    {
        // Call base contructor.
        super();

        // Initialize fields.
        this.startDate = startDate;
        this.endDate = endDate;
        this.category = category;
        this.active = active;
        this.intervalType = intervalType;
        this.schemaVersion = 1;
        // The anchor date is stored as given and may be null; equals accepts null here.
        this.anchorDate = anchorDate;
    }

    /******************************************************************************************************************
     * Implementation. *
     ******************************************************************************************************************/

    @Override
    public final boolean equals(Object obj)
    {
        // Declare method return.
        boolean isEqual = false;

        // Validate method arguments.
        if ((obj != null) && (obj instanceof UsageRequest))
        {
            // Declare method variables.
            UsageRequest target = (UsageRequest) obj;
            // Two null dates count as equal, while a null on one side and a date on the other do
            // not.
            boolean startEqual = ((this.startDate == null) ? (target.startDate == null) : (this.startDate.equals(target.startDate)));
            boolean endEqual = ((this.endDate == null) ? (target.endDate == null) : (this.endDate.equals(target.endDate)));
            // equals calls equals on category and intervalType directly. Both must be non-null on
            // this instance, or a NullPointerException is thrown for any UsageRequest argument.
            boolean anchorEqual = ((this.anchorDate == null) ? (target.anchorDate == null) : (this.anchorDate.equals(target.anchorDate)));

            // Calculate result.
            isEqual = (startEqual && endEqual && this.category.equals(target.category) && (this.active == target.active) && this.intervalType.equals(target.intervalType) && (this.schemaVersion == target.schemaVersion) && anchorEqual);
        }

        // Return result.
        return isEqual;
    }

    @Override
    public final int hashCode()
    {
        // A constant keeps the hash consistent with equals, since any two equal requests return
        // the same 0.
        return 0;
    }
}
