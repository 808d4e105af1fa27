package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * No shared plan has the PIN entered. A single OK button.
 */
public final class SharedPlanPinNotRecognisedDialog extends OnBoardingDialog {
    @Override
    protected final void configureContent() {
        super.configureContent();

        hideChecklist();

        setHeaderText(getResources().getString(R.string.Notification_Error_Oops));
        setSubtext(null);
        setBodyText(getResources().getString(R.string.SharedPlanPinNotRecognisedDialog_Message));

        setCenterButtonText(getResources().getString(R.string.OK), true);
    }
}
