package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Announces zero-rated apps and times. With a mobile plan set up, the right button opens the plan
 * setup where they are chosen; without one only OK (left) is offered.
 */
public final class ZeroRatingAvailableDialog extends BaseDialogFragment {

    public static ZeroRatingAvailableDialog newInstance(boolean hasMobilePlan) {
        ZeroRatingAvailableDialog dialog = (ZeroRatingAvailableDialog) create(DialogType.ZeroRatingAvailableDialog);
        dialog.getArguments().putBoolean("has_mobile_plan", hasMobilePlan);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final boolean hasMobilePlan = getArgs().getBoolean("has_mobile_plan");
        setTitle(getString(R.string.ZeroRatingAvailableDialog_Title));
        setMessage(getString(hasMobilePlan ? R.string.ZeroRatingAvailableDialog_Message
                : R.string.ZeroRatingAvailableDialog_Message_NoPlan));
        setLeftButtonText(getString(hasMobilePlan ? R.string.SharedPlan_NewDeviceDialog_Button_Later : R.string.OK));
        setRightButtonText(hasMobilePlan ? getString(R.string.Title_MyPlans) : null);
        return dialog;
    }
}
