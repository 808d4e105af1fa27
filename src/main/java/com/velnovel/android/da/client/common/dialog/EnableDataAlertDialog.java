package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.daq.R;

/**
 * Dialog for alerting the user the data is disabled and needs to be enabled in
 * order for our service to work.
 *
 */
public final class EnableDataAlertDialog extends BaseDialogFragment {

    /**
     * Static, so it is shared by every instance. It is true from creation until dismiss.
     */
    private static boolean isShowing = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        super.setMessage(context.getString(R.string.EnableDataDialog_AlertMessage));
        // When StringUtils2 finds the mobile data switch, the left (positive) button offers
        // enabling data. Otherwise it is labelled as settings.
        if (StringUtils2.getMobileDataSetting(getActivity().getApplicationContext()) != null) {
            super.setLeftButtonText(context.getString(R.string.EnableDataDialog_EnableDataButton));
        } else {
            super.setLeftButtonText(context.getString(R.string.Title_Settings_Camel));
        }
        super.setRightButtonText(context.getString(R.string.PlanConfigScreen_Button_DismissTitle));
        isShowing = true;
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }
}
