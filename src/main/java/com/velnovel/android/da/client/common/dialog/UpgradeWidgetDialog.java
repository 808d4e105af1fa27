package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Shown once to users upgrading from a 3.x build: OK (left) closes it, the right button opens the
 * plan setup.
 */
public final class UpgradeWidgetDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(getString(R.string.UpgradeWidgetDialog_Title));
        setMessage(getString(R.string.UpgradeWidgetDialog_Message));
        setLeftButtonText(getString(R.string.OK));
        setRightButtonText(getString(R.string.Title_MyPlans));
        return dialog;
    }
}
