package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * Setting up a personal mobile plan leaves the shared plan: Cancel (left) or OK (right).
 */
public final class SharedPlanRemovePlanIfPickingMobileDialog extends OnBoardingDialog {
    @Override
    protected final void configureContent() {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.Warning));
        setSubtext(null);
        setBodyText(getResources().getString(R.string.SharedPlanRemovePlanIfPickingMobileDialog_Message));

        setLeftButtonText(getResources().getString(R.string.Cancel));
        setRightButtonText(getResources().getString(R.string.OK));
    }
}
