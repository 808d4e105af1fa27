package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

import java.util.List;

public interface AlertRuleView {
    /**
     * Set whether the alert rule that corresponds to the rule passed in is enabled
     * @param rule the alert rule
     * @param enabled the new enabled state
     */
    void setAlertEnabled(IAlertRule rule, boolean enabled);

    /**
     * Check if any of this alerts are active
     * @return true if alerts are active, false otherwise
     */
    boolean isAlertActive();

    /**
     * Get the current list of alert rules
     * @return list of alert rules
     */
    List<IAlertRule> getAlertRules();

    /**
     * Reload the alerts on this alert rule view
     */
    void reloadAlerts();

    /**
     * Returns the plan mode type of this rule view
     * @return PlanModeTypeEnum
     */
    PlanModeTypeEnum getPlanModeType();
}
