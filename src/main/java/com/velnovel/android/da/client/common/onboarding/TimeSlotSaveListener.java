package com.velnovel.android.da.client.common.onboarding;

import android.view.View;

/**
 * Save button of the time slot editor.
 */
public final class TimeSlotSaveListener implements View.OnClickListener
{
    private final TimeSlotFragment fragment;

    public TimeSlotSaveListener(TimeSlotFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.saveEditedSlot();
    }
}
