package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * A notification raised by the app itself, with the given title and message. It is of type
 * ShowSurveyDialog: OK (left) accepts, No thanks (right) declines.
 */
public class AutoTriggeredNotificationDialog extends BaseDialogFragment {

    public static AutoTriggeredNotificationDialog newInstance(String title, String message) {
        AutoTriggeredNotificationDialog dialog = (AutoTriggeredNotificationDialog) create(DialogType.ShowSurveyDialog);
        dialog.getArguments().putString("title", title);
        dialog.getArguments().putString("message", message);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(getArgs().getString("title"));
        setMessage(getArgs().getString("message"));
        setLeftButtonText(getString(R.string.OK));
        setRightButtonText(getString(R.string.RateTheApp_Button_NoThanks));
        return dialog;
    }
}
