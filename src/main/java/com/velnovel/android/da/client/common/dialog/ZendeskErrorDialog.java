package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * A feedback submission failed: the "message" argument and an OK button (left).
 */
public final class ZendeskErrorDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(getString(R.string.Error));
        setMessage(getArgs().getString("message"));
        setLeftButtonText(getString(R.string.OK));
        return dialog;
    }
}
