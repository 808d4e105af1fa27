/*
 * Builds the shared-plan dialog shown when a new device joins: after the base dialog is created,
 * it sets the alert title and body, with SharedPlan_AdjustAllocation on the left button and a
 * later option on the right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class NewDeviceJoinedDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Text setters run only after the base dialog is created, and that dialog is what gets
        // returned.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setTitle(getString(R.string.SharedPlan_NewDeviceJoinedAlert_Title));
        setMessage(getString(R.string.SharedPlan_NewDeviceJoinedAlert_Body));

        setLeftButtonText(getString(R.string.SharedPlan_AdjustAllocation));
        setRightButtonText(getString(R.string.SharedPlan_NewDeviceDialog_Button_Later));

        return dialog;
    }
}
