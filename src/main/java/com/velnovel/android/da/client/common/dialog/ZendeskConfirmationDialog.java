package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Asked when leaving an unsent feedback form: Cancel (left) stays, Discard (right) leaves.
 */
public final class ZendeskConfirmationDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(getString(R.string.ZendeskConfirmationDialog_Title));
        setMessage(getString(R.string.ZendeskConfirmationDialog_Message));
        setLeftButtonText(getString(R.string.Cancel));
        setRightButtonText(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
        return dialog;
    }
}
