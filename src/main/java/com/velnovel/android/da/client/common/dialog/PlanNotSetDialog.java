/*
 * Tells the user that a mobile or roaming plan is not configured, with a single OK button.
 * newInstance stores the plan type in the arguments, and onCreateDialog picks the message from
 * saved state or, failing that, those arguments.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public final class PlanNotSetDialog extends BaseDialogFragment {


    public static PlanNotSetDialog newInstance(PlanModeTypeEnum planType)
    {
        PlanNotSetDialog planNotSetDialog = (PlanNotSetDialog) DialogFragmentBase.createWithOptions(DialogType.PlanNotSetDialog, null, 1, null);
        Bundle args = planNotSetDialog.getArguments();

        args.putParcelable("planType", planType);
        planNotSetDialog.setArguments(args);

        return planNotSetDialog;
    }

    /**
     * Plan type read during onCreateDialog; only Mobile and Roaming produce a message.
     */
    private PlanModeTypeEnum planMode;
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);

        Bundle b = savedInstanceState;
        // If the bundle is null or holds no plan type, that means instance state is
        // missing, and we should simply use the arguments.
        if (b == null || !b.containsKey("planType")) {
            b = getArguments();
        }

        // Example: with no saved state, newInstance(PlanModeTypeEnum.Roaming) yields Roaming here
        // and the roaming message below.
        planMode = b.getParcelable("planType");

        // Any other plan type, or a missing one, leaves the message unset.
        if(planMode == PlanModeTypeEnum.Mobile)
        {
            setMessage(context.getString(R.string.PlansAndAlarms_Message_UnconfiguredMobilePlanAlert));
        }
        else if(planMode == PlanModeTypeEnum.Roaming)
        {
            setMessage(context.getString(R.string.PlansAndAlarms_Message_UnconfiguredRoamingPlanAlert));
        }

        setRightButtonText(context.getString(R.string.OK));

        return d;
    }



}
