package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * The dialog of type Simple: a message from the "message" argument and an OK button.
 */
public final class SimpleDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setMessage(getArgs().getString("message"));
        setLeftButtonText(getString(R.string.OK));
        return dialog;
    }
}
