/*
 * Builds the two-button dialog that points the user to settings: it uses the same title and
 * permission description as the permission dialog, with GoToSettings on the left button and Cancel
 * on the right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class LocationSettingsDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The base dialog must exist before these setters run.
        setTitle(context.getString(R.string.Settings_Toggle_LocationBasedUsage));
        setMessage(context.getString(R.string.LocationServicesPermissionDescription));

        setLeftButtonText(context.getString(R.string.GoToSettings));
        setRightButtonText(context.getString(R.string.Cancel));

        return dialog;
    }

}
