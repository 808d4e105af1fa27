/*
 * Shows the onboarding layout as a one-button notice about leaving to opt out: header and body
 * text only, and a single OK that hides the side buttons and, through the inherited handler, only
 * dismisses.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

public final class LeaveToOptOutDialog extends OnBoardingDialog{
    @Override
    public final void configureContent()
    {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.SharePlan_Notification_LeaveToOptOut_Title));
        setSubtext(null);
        setBodyText(getResources().getString(R.string.SharePlan_Notification_LeaveToOptOut_Message));

        setCenterButtonText(getResources().getString(R.string.OK), true);
    }
}
