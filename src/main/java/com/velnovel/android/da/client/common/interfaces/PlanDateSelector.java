/*
 * Accepts a Date and hands back the edited IPlanConfig.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

public interface PlanDateSelector {
    void setDate(Date date);

    IPlanConfig getEditedPlanConfig();
}
