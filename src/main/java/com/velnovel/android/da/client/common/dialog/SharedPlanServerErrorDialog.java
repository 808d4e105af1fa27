package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * The shared plan server could not be reached or failed. A single OK button.
 */
public final class SharedPlanServerErrorDialog extends OnBoardingDialog {
    @Override
    protected final void configureContent() {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.Notification_Error_Oops));
        setSubtext(null);
        setBodyText(getResources().getString(R.string.SharedPlanServerErrorDialog_Message));

        setCenterButtonText(getResources().getString(R.string.OK), true);
    }
}
