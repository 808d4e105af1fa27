/*
 * Builds the two-button dialog for location-based usage: after the base class creates the dialog,
 * it sets the title and message from string resources, with Enable on the left button and Cancel
 * on the right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class LocationBasedUsageDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is created before any text is set, and that same object is returned.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setTitle(context.getString(R.string.Settings_Toggle_LocationBasedUsage));
        setMessage(context.getString(R.string.Map_Message_LocationBasedUsageDisabled));

        setLeftButtonText(context.getString(R.string.Enable));
        setRightButtonText(context.getString(R.string.Cancel));

        return dialog;
    }

}
