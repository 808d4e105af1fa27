/*
 * Builds the two-button location permission dialog: after the base dialog is created, it sets the
 * location-based usage title and a permission description, with Enable_Permission on the left
 * button and OK on the right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class LocationPermissionDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Title and message go through the fragment's own getString, while the buttons go through
        // the context field.
        setTitle(getString(R.string.Settings_Toggle_LocationBasedUsage));
        setMessage(getString(R.string.LocationServicesPermissionDescription));

        setLeftButtonText(context.getString(R.string.Enable_Permission));
        setRightButtonText(context.getString(R.string.OK));

        return dialog;
    }

}
