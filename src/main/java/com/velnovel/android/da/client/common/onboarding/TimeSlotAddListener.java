package com.velnovel.android.da.client.common.onboarding;

import android.view.View;

import com.velnovel.android.da.client.common.data.TimeSlotHolder;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

/**
 * Add buttons of the time slot screen: opens the editor on a new slot, one hour from midnight on
 * every day.
 */
public final class TimeSlotAddListener implements View.OnClickListener
{
    private final TimeSlotFragment fragment;

    public TimeSlotAddListener(TimeSlotFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        ZeroRatedTimeSlot slot = new ZeroRatedTimeSlot();
        slot.setStartTime(0);
        slot.setDuration(3600);
        slot.toggleDays(ZeroRatedTimeSlot.SUNDAY | ZeroRatedTimeSlot.MONDAY | ZeroRatedTimeSlot.TUESDAY
                | ZeroRatedTimeSlot.WEDNESDAY | ZeroRatedTimeSlot.THURSDAY | ZeroRatedTimeSlot.FRIDAY
                | ZeroRatedTimeSlot.SATURDAY, true);
        fragment.editSlot(new TimeSlotHolder(slot, (byte) 0));
    }
}
