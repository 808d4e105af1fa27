/*
 * Reuses the onboarding layout as a leave-group confirmation: checklist, subtext and body are
 * hidden, Cancel goes through the inherited left handler (delegate.onRemoved) and OK through the
 * right one (delegate.onUpdated).
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

public final class LeaveGroupConfirmDialog extends OnBoardingDialog{
    @Override
    public final void configureContent()
    {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.Notification_SharePlanConfigurationLeaveGroupConfirmation));
        setSubtext(null);
        setBodyMessage(null);

        setLeftButtonText(getResources().getString(R.string.Cancel));
        setRightButtonText(getResources().getString(R.string.OK));
    }
}
