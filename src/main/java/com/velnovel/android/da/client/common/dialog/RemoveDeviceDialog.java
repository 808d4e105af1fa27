/*
 * Confirms removing a device from a shared plan, inserting the device name from the
 * device_to_delete argument into the warning text; Remove is on the right and Cancel on the left.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class RemoveDeviceDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // Arguments must be set before showing; without them the getString call below throws
        // NullPointerException.
        Bundle args = getArguments();
        String deviceToDelete = args.getString("device_to_delete");

        setTitle(getString(R.string.Warning));
        setMessage(String.format(getString(R.string.PlanConfigScreen_Shared_RemoveWarningText), deviceToDelete));

        setLeftButtonText(getString(R.string.Cancel));
        setRightButtonText(getString(R.string.Remove));

        return d;
    }
}
