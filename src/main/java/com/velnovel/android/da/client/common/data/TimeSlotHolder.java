/*
 * Wraps a zero-rated time slot with an enabled flag. Which constructor is used decides the flag's
 * starting value, and both fields stay public for later change.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

public final class TimeSlotHolder
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/
    
    // Declare fields.
    public ZeroRatedTimeSlot timeSlot;
    /**
     * Left false by the no-argument and one-argument constructors; only the two-argument
     * constructor starts it true.
     */
    public boolean enabled;

    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    public TimeSlotHolder()
    {
        // Initialize fields.
        this.enabled = false;
    }

    /**
     * @param timeSlot
     */
    public TimeSlotHolder(ZeroRatedTimeSlot timeSlot)
    {
        // Initialize fields.
        this.timeSlot = timeSlot;
    }

    /**
     * @param timeSlot
     */
    public TimeSlotHolder(ZeroRatedTimeSlot timeSlot, byte filler)
    {
        // Initialize fields.
        this.timeSlot = timeSlot;
        // The byte parameter is never read. It only tells this overload apart from the
        // one-argument constructor, which leaves enabled false.
        this.enabled = true;
    }
}
