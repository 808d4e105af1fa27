package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * Joining a shared plan turns anonymous reporting on: Cancel (left) or OK (right).
 */
public final class SharedPlanOptInToJoinDialog extends OnBoardingDialog {
    @Override
    protected final void configureContent() {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.SharedPlanOptInToJoinDialog_Title));
        setSubtext(null);
        setBodyText(getResources().getString(R.string.SharedPlanOptInToJoinDialog_Message));

        setLeftButtonText(getResources().getString(R.string.Cancel));
        setRightButtonText(getResources().getString(R.string.OK));
    }
}
