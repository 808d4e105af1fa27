/*
 * Keeps ZeroRatedTimeSlot values. Add and remove report success as a boolean, and getTimeSlots
 * returns them as a list.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

public interface TimeSlotManager {
    boolean addTimeSlot(ZeroRatedTimeSlot timeSlot);

    boolean removeTimeSlot(ZeroRatedTimeSlot timeSlot);

    List<ZeroRatedTimeSlot> getTimeSlots();
}
