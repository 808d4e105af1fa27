package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * Reuses the onboarding layout but strips the checklist, header and subtext, leaving only the
 * message and a single OK button.
 */
public final class NoInternetDialog extends OnBoardingDialog {
    @Override
    public final void configureContent() {
        super.configureContent();

        // Remove checklist.
        hideChecklist();

        // Remove headertext.
        setHeaderText(null);

        // Remove subtext.
        setSubtext(null);

        // Show description with no internet connection message.
        setBodyText(getResources().getString(R.string.NoInternetConnectionAlert_Message));

        // Configure center button.
        setCenterButtonText(getResources().getString(R.string.OK), true);
    }
}
