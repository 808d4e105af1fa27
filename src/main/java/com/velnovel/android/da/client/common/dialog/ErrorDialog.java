/*
 * Fills the onboarding dialog layout with a generic error: the checklist is hidden, there is no
 * subtext, an error title and message are set, and a single centered OK button is shown.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

public final class ErrorDialog extends OnBoardingDialog {

    @Override
    public void configureContent() {
        super.configureContent();

        hideChecklist();

        setHeaderText(getString(R.string.Error));
        setSubtext((CharSequence) null);
        setBodyText(getString(R.string.Error_Generic_Text));
        setCenterButtonText(getResources().getString(R.string.OK), true);
    }

}
