/*
 * Asks whether to keep the persistent notification, with Disable on the left and Enable on the
 * right; setCancelable(false) stops back presses and outside taps from closing it, so a button
 * must be used.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class PersistentNotificationDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);
        setTitle(context.getString(R.string.Settings_Toggle_PersistentNotification));
        setMessage(context.getString(R.string.PersistentNotificationAccuracyWarning));
        setLeftButtonText(context.getString(R.string.Disable));
        setRightButtonText(context.getString(R.string.Enable));
        this.setCancelable(false);

        return d;
    }
}
