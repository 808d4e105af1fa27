/*
 * Shows the zero-rated-off warning as body text only, with header, subtext and checklist hidden;
 * Cancel triggers the inherited delegate.onRemoved and OK delegate.onUpdated, each then
 * dismissing.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

public final class ZeroRatedWarningDialog extends OnBoardingDialog {

    @Override
    public final void configureContent()
    {
        super.configureContent();

        hideChecklist();

        setHeaderText(null);
        setSubtext(null);

        setBodyText(getResources().getString(R.string.Notification_ZeroRatedOffWarning));

        setLeftButtonText(getResources().getString(R.string.Cancel));
        setRightButtonText(getResources().getString(R.string.OK));
    }
}
