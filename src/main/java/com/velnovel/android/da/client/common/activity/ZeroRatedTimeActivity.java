/*
 * Manages the zero-rated time slots for the plan whose mode type comes in the "ARG_PLAN_MODE_TYPE"
 * extra. refetchAllUsage loads the slots when the engine is connected, and refreshSeriesTotals
 * wires the fragment's recycler view, adapter and add and save buttons once. Through
 * TimeSlotManager, addTimeSlot creates a slot whose ID is 0 or updates one otherwise, and
 * removeTimeSlot deletes one. Each success reloads the list and sets slotsChanged. When the
 * activity stops with changes and at least one slot, it sends a check-in with the time-slot
 * reason.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.velnovel.android.da.client.common.adapter.TimeSlotAdapter;
import com.velnovel.android.da.client.common.data.TimeSlotHolder;
import com.velnovel.android.da.client.common.interfaces.TimeSlotManager;
import com.velnovel.android.da.client.common.onboarding.TimeSlotAddListener;
import com.velnovel.android.da.client.common.onboarding.TimeSlotFragment;
import com.velnovel.android.da.client.common.onboarding.TimeSlotSaveListener;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays all the zero rated time slots 
 */
public class ZeroRatedTimeActivity extends DrawerActivity implements TimeSlotManager {
    
    private TimeSlotFragment timeSlotFragment;
    /**
     * Set after any successful add, update or remove and never cleared here, so every later stop
     * with slots sends another check-in.
     */
    private boolean slotsChanged;
    /**
     * Null until the first fetch with the engine connected. getTimeSlots returns it as it stands.
     */
    private List<ZeroRatedTimeSlot> timeSlots;
    private PlanConfig planConfig;

    public ZeroRatedTimeActivity() {
        super(R.string.SetZeroRatedTimeSlots, true, false, R.layout.phone_layout_standard, false);
    }
    
    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode and stays on the screen. Either way, the
        // adapter's selection is cleared.
        if (timeSlotFragment.editMode) {
            timeSlotFragment.setEditMode(false);
            clearSlotSelection();
        } else {
            super.onBackPressed();
            clearSlotSelection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No check-in is sent when the list is null or empty, for example after the last slot is
        // removed, even if slotsChanged is set.
        if (this.slotsChanged && timeSlots != null && timeSlots.size() > 0) {
            syncSendCheckInWithReason(CheckInReasonEnum.ZeroRateTimeSlotSet);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // Up clears the selection and then falls through to the normal handling below.
            clearSlotSelection();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void clearSlotSelection() {
        if (timeSlotFragment != null) {
            timeSlotFragment.timeSlotAdapter.clearSelection();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeSlotFragment = new TimeSlotFragment();
        setContentFragment(timeSlotFragment);
    }
    
    @Override
    protected final boolean hasDrawer() {
        return false;
    }
    
    @Override
    protected final void refetchAllUsage(){
        if (isEngineConnected()) {
            timeSlots = syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());
        }

        setLoading(false);
        notifyIfSeriesLoaded();
    }

    @Override
    protected final void refreshSeriesTotals() {
        TimeSlotFragment fragment = this.timeSlotFragment;
        // Only set up the list once
        if (fragment.slotHolders == null) {
            // A null slotHolders marks the list as not built yet. The holders are filled by
            // loadSlots before the adapter is created over them.
            fragment.slotHolders = new ArrayList<>();
            fragment.loadSlots();
            Context context = fragment.context;
            List<TimeSlotHolder> holders = fragment.slotHolders;
            fragment.timeSlotAdapter = new TimeSlotAdapter(context, holders, fragment);
            fragment.recyclerView.setItemAnimator(fragment.new SlotItemAnimator());
            RecyclerView recyclerView = fragment.recyclerView;
            Context layoutContext = fragment.context;
            recyclerView.setLayoutManager(new LinearLayoutManager(layoutContext));
            fragment.recyclerView.setAdapter(fragment.timeSlotAdapter);
            TimeSlotAddListener addListener = new TimeSlotAddListener(fragment);
            fragment.addButton.setOnClickListener(addListener);
            fragment.emptyAddButton.setOnClickListener(addListener);
            TimeSlotSaveListener saveListener = new TimeSlotSaveListener(fragment);
            fragment.saveButton.setOnClickListener(saveListener);
            // Tells the fragment whether any slot exists, so it can choose between the list and
            // the empty state.
            fragment.showSlots(fragment.slotHolders.size() > 0);
        }
    }
    
    @Override
    public final boolean addTimeSlot(ZeroRatedTimeSlot slot) {
        boolean created = false;
        slot.setPlanConfig(getPlanConfig());
        // Create a new time slot
        if (slot.getId() == 0) {
            // An ID of 0 marks a slot not yet stored. A positive result is the new ID, and any
            // other result counts as failure.
            int result = syncCreateZeroRatedTimeSlot(slot);
            if (result > 0) {
                slot.setId(result);
                created = true;
            }
        }
        else {
            // Update an existing time slot
            created = syncCreateOrUpdateZeroRatedTimeSlot(slot, true);
        }
        
        // On success the list is reloaded from storage instead of being edited in place.
        if (created) {
            timeSlots = syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());
            this.slotsChanged = true;
        }
        
        return created;
    }

    @Override
    public final boolean removeTimeSlot(ZeroRatedTimeSlot slot) {
        // Remove the time slot and refresh the list
        boolean removed = false;
        // Passing false removes the slot. The list is reloaded only when the removal succeeds.
        if (syncCreateOrUpdateZeroRatedTimeSlot(slot, false)) {
            timeSlots = syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());
            this.slotsChanged = true;
            removed = true;
        }
        
        return removed;
    }

    /* -------------------- Getter Overrides -------------------- */
    @Override
    public final List<ZeroRatedTimeSlot> getTimeSlots() {
        return this.timeSlots;
    }

    /* -------------------- Internal Methods -------------------- */
    
    private PlanConfig getPlanConfig() {
        if (planConfig == null) {
            // Fetch plan config
            List<PlanConfig> planConfigs = syncFetchPlanByType((PlanModeTypeEnum) getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE"));
            // Assumes the intent has extras and at least one config exists for the mode type. The
            // first config is cached for all later calls.
            planConfig = planConfigs.get(0);
        }
        
        return planConfig;
    }
    
}
