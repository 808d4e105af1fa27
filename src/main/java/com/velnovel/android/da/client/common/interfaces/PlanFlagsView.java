/*
 * Exposes boolean settings. Status icon, reporting, sync and alerts each have a getter and setter
 * pair. Privacy acceptance and reminder are read-only, the persistent notification flag is
 * write-only, and an enabled flag is kept per PlanModeTypeEnum.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

public interface PlanFlagsView {
    boolean isStatusIconEnabled();

    boolean isReportingEnabled();

    boolean isSyncEnabled();

    boolean isAlertsEnabled();

    boolean isPrivacyAccepted();

    boolean isReminderSet();

    void setSyncEnabled(boolean enabled);

    void setStatusIconEnabled(boolean enabled);

    void setReportingEnabled(boolean enabled);

    void setEnabledForPlan(PlanModeTypeEnum plan, boolean enabled);

    boolean isEnabledForPlan(PlanModeTypeEnum plan);

    void setAlertsEnabled(boolean enabled);

    void setPersistentNotificationEnabled(boolean isEnabled);
}
