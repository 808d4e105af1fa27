package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

public interface PlanModeStep {

    /**
     * Complete the step
     */
    public void completeStep();

    /**
     * Get the plan that corresponds with this onboarding step
     * @return plan
     */
    public PlanModeTypeEnum getPlanMode();
}
