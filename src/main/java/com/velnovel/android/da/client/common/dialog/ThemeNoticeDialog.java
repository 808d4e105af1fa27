/*
 * Builds the theme-change notice with a dismiss button on the left and a theme action on the
 * right. It keeps a process-wide static flag that is true from the moment the dialog is built
 * until it is dismissed.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Dialog to display to the user about the Theme change to the application.
 */
public final class ThemeNoticeDialog extends BaseDialogFragment
{
    /**
     * Static, so the flag is shared by every instance in the process rather than tracked per
     * dialog.
     */
    private static boolean themeDialogShown = false;
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitle(context.getString(R.string.Notification_ThemeTitle));
        setMessage(context.getString(R.string.Notification_ThemeDescription));

        setLeftButtonText(context.getString(R.string.PlanConfigScreen_Button_DismissTitle));
        setRightButtonText(context.getString(R.string.Notification_ThemeButtonDescription));
        
        // Set after the text is applied, once the dialog has been built.
        themeDialogShown = true;
        
        return dialog;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Reset only after the base dismissal handling has run.
        themeDialogShown = false;
    }
}
