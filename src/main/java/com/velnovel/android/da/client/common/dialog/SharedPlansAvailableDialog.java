package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Announces shared plans: OK (left) closes it, the right button opens the plan setup.
 */
public final class SharedPlansAvailableDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(getString(R.string.SharedPlansAvailableDialog_Title));
        setMessage(getString(R.string.SharedPlansAvailableDialog_Message));
        setLeftButtonText(getString(R.string.OK));
        setRightButtonText(getString(R.string.Title_MyPlans));
        return dialog;
    }
}
