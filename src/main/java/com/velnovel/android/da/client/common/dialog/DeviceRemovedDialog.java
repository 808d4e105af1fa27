/*
 * Builds the shared-plan device-removed alert on top of the base fragment's dialog; unlike the
 * other base-fragment dialogs here, the affirmative Yes sits on the left button and No on the
 * right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class DeviceRemovedDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);

        setTitle(getString(R.string.SharedPlan_DeviceRemovedAlert_Title));
        setMessage(getString(R.string.SharedPlan_DeviceRemovedAlert_Body));

        setLeftButtonText(getString(R.string.Yes_CAPS));
        setRightButtonText(getString(R.string.No_CAPS));

        return d;
    }
}
