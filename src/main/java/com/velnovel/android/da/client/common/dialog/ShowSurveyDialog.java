package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Offers the survey. Without a title and message of its own it shows the survey invitation.
 */
public final class ShowSurveyDialog extends AutoTriggeredNotificationDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!getArgs().containsKey("title")) {
            setTitle(getString(R.string.AutoTriggeredNotification_Title_Survey));
            setMessage(getString(R.string.Survey_StartPage_Text));
        }
        return dialog;
    }
}
