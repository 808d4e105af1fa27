/*
 * Receives click, add, update and delete callbacks for ZeroRatedTimeSlot items. It also turns
 * slots on or off as a group and exposes a PlanPresenter.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.date.PlanPresenter;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

public interface ZeroRatedSlotView {

    void onSlotClicked(ZeroRatedTimeSlot slot);

    void onSlotAdded(ZeroRatedTimeSlot slot);

    void onSlotUpdated(ZeroRatedTimeSlot slot);

    void onSlotDeleted(ZeroRatedTimeSlot slot);

    void setSlotsEnabled(boolean enabled);

    PlanPresenter getPresenter();
}
