/*
 * Shows the onboarding layout with its checklist hidden and the mobile-plan setup description as
 * body text; nothing else is changed.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

public final class SettingMobilePlanDialog extends OnBoardingDialog{
	@Override
    protected final void configureContent()
    {
        super.configureContent();

        hideChecklist();

        setBodyMessage(getResources().getString(R.string.OnBoarding_SettingMobilePlan_Description));
    }
}
