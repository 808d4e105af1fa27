/*
 * Builds the two-button dialog that asks whether the shared plan should handle roaming: after the
 * base dialog is created, it sets the roaming header and message, with No on the left button and
 * Yes on the right.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

public final class SharePlanRoamingDialog extends BaseDialogFragment
{
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        setTitle(getString(R.string.Notification_SharePlanCurrentlyRoamingHeader));
        setMessage(getString(R.string.Notification_SharePlanCurrentlyRoamingMessage));
        
        // Unlike the location dialogs, the affirmative choice sits on the right button and the
        // negative choice on the left.
        setRightButtonText(getString(R.string.Yes_CAPS));
        setLeftButtonText(getString(R.string.No_CAPS));
        
        return dialog;
    }
}
