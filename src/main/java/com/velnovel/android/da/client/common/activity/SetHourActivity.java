/*
 * Screen for choosing the hour at which a plan's cycle starts, with a SetHourFragment whose number
 * picker drives the change. The plan being edited is read lazily from the launching intent and
 * cached in planConfig, so every later call works on the same object. setDate is the single write
 * path. A non-shared plan is saved synchronously and the fragment's updated notice is shown at
 * once. A shared plan is sent as a group update request, and the notice appears only when
 * handleSharedPlanResponse sees the reply to that request.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.PlanDateSelector;
import com.velnovel.android.da.client.common.onboarding.SetHourFragment;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.Date;

public class SetHourActivity extends DrawerActivity implements PlanDateSelector {
    /**
     * Created in onCreate; handleSharedPlanResponse and setDate use it without a null check, so
     * they rely on onCreate having run first.
     */
    private SetHourFragment hourFragment;
    /**
     * Filled on the first getEditedPlanConfig call; it stays null until then, or for as long as
     * the intent carries neither config key.
     */
    private IPlanConfig planConfig;

    public SetHourActivity() {
        super(R.string.PlanConfigScreen_Set_hour, true, false, R.layout.phone_layout_standard, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hourFragment = SetHourFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, this.hourFragment).commit();
    }

    @Override
    public final IPlanConfig getEditedPlanConfig() {
        // PLAN_CONFIG wins when both extras are present. If neither is there, the method logs and
        // returns null, and the lookup is tried again on the next call.
        if (this.planConfig == null) {
            if (getIntent().hasExtra("PLAN_CONFIG")) {
                this.planConfig = (IPlanConfig) getIntent().getExtras().getSerializable("PLAN_CONFIG");
            } else if (getIntent().hasExtra("SHARED_PLAN_CONFIG")) {
                this.planConfig = (IPlanConfig) getIntent().getExtras().getSerializable("SHARED_PLAN_CONFIG");
            } else {
                Logger.log("SetHourActivity", "PlanConfig not found in Intent");
            }
        }
        return this.planConfig;
    }

    @Override
    protected final void handleSharedPlanResponse(SharedPlanResponse response) {
        // Only the reply to the group update that setDate sends is handled here; every other
        // request type goes to the base class.
        if (response.getRequestType() == SharedPlanRequestTypeEnum.SendGroupUpdateRequest) {
            this.hourFragment.setUpdatedContainerVisible(true);
        } else {
            super.handleSharedPlanResponse(response);
        }
    }

    @Override
    public void onAutomationHelper(AutomationTaskEnum task) throws RemoteException {
        // The base handler always runs first; the picker is touched only when the fragment exists.
        super.onAutomationHelper(task);
        SetHourFragment setHourFragment = this.hourFragment;
        if (setHourFragment != null) {
            switch (task) {
                case IncrementHour:
                    // The hour is read back from the picker after setValue rather than computed,
                    // so the start date gets whatever value the picker actually accepted.
                    setHourFragment.numberPicker.setValue(setHourFragment.numberPicker.getValue() + 1);
                    setDate(UiUtils.withHour(getEditedPlanConfig().getStartDate(), setHourFragment.numberPicker.getValue()));
                    return;
                case DecrementHour:
                    setHourFragment.numberPicker.setValue(setHourFragment.numberPicker.getValue() - 1);
                    setDate(UiUtils.withHour(getEditedPlanConfig().getStartDate(), setHourFragment.numberPicker.getValue()));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void setDate(Date date) {
        Logger.log("<--> onTimeUpdated(%d)", Long.valueOf(date.getTime()));
        IPlanConfig planConfig2 = getEditedPlanConfig();
        // Non-shared plans are cast to PlanConfig and persisted at once; shared plans go through
        // the group update path below.
        if (!planConfig2.getIsShared()) {
            planConfig2.setStartDate(date);
            syncUpdatePlan((PlanConfig) planConfig2);
            this.hourFragment.setUpdatedContainerVisible(true);
            return;
        }
        // The check runs both before and after the start date moves, because moving the start hour
        // can shift the cycle boundaries around the adjustment date.
        boolean adjusted = DateUtils.isWithinCurrentCycle(planConfig2, planConfig2.getUsageLimitAdjustmentDate());
        planConfig2.setStartDate(date);
        boolean stillAdjusted = DateUtils.isWithinCurrentCycle(planConfig2, planConfig2.getUsageLimitAdjustmentDate());
        // Reset the adjustment date when the new start hour moves it out of the current cycle
        if (adjusted && !stillAdjusted) {
            planConfig2.setUsageLimitAdjustmentDate(DateUtils.getCurrentCycleStart(planConfig2));
        }
        SharedPlanPlanConfig sharedPlanPlanConfig = (SharedPlanPlanConfig) planConfig2;
        // The relative flag is true only when the group's quota type is Relative. The fragment's
        // updated notice waits for the reply that handleSharedPlanResponse handles.
        asyncSendGroupUpdateRequest(getSharedPlanDevice(), null, sharedPlanPlanConfig, sharedPlanPlanConfig.getSharedPlanGroup().getQuotaType().equals(SharedPlanQuotaTypeEnum.Relative), null);
    }
}
