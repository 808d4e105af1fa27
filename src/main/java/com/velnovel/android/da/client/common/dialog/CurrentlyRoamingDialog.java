/*
 * Shows a confirmation that shared-plan setup is happening while roaming, with Continue on the
 * right and Cancel on the left, set through the base fragment's title, message and button setters
 * once its dialog exists.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class CurrentlyRoamingDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);

        setTitle(getString(R.string.Notification_SharePlanCurrentlyRoamingHeader));
        setMessage(getString(R.string.Notification_SharePlanCurrentlyRoamingSetupPlanMessage));

        setRightButtonText(getString(R.string.Continue));
        setLeftButtonText(getString(R.string.Cancel));

        return d;
    }
}
