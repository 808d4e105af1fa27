/*
 * Shows carrier plan details during onboarding before the user goes on. newInstance splits the
 * carrier list into a recurring and a prepaid entry in the arguments. onCreateDialog lets the base
 * class build the layout and run configureContent, which sets Back and Continue and sends a
 * check-in, then fills the header and a link-enabled body from those carriers.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.client.common.date.CarrierPlanText;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.List;

public final class PingCarrierDialog extends OnBoardingDialog {
    /**
     * Convenience form with no plan type and sharePlan false.
     */
    public static PingCarrierDialog newInstance(List<Carrier> carrierList)
    {
        return newInstance(carrierList, null, false);
    }
    
    public static PingCarrierDialog newInstance(List<Carrier> carrierList, PlanModeTypeEnum currentPlanType, boolean sharePlan)
    {
        PingCarrierDialog pcD = (PingCarrierDialog) DialogFragmentBase.createWithOptions(DialogType.PingCarrierDialog, null, 1, null);
        Bundle args = pcD.getArguments();

        args.putParcelable("plan_mode_type", currentPlanType);
        args.putBoolean("shared_plan", sharePlan);
        
        // Only one carrier of each kind is kept: if the list has two recurring carriers, the later
        // one overwrites the earlier under the same key.
        for (Carrier carrier : carrierList)
        {
            if (carrier.getIsRecurring())
            {
                args.putParcelable("recurring_carrier_data", carrier);
            }
            else
            {
                args.putParcelable("prepaid_carrier_data", carrier);
            }
        }

        pcD.setArguments(args);
        return pcD;
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        
        // Either carrier can be null when the list had none of that kind.
        Carrier prepaidCarrierData = getArgs().getParcelable("prepaid_carrier_data");
        Carrier recurringCarrierData = getArgs().getParcelable("recurring_carrier_data");
        CarrierPlanText carrierPlanText = new CarrierPlanText(getActivity(), prepaidCarrierData, recurringCarrierData);
        
        setHeaderText(getResources().getString(R.string.OnBoarding_Alert_ThatsOk_Title));

        // So links in the built plan details text respond to taps.
        enableBodyLinks();

        setBodyText(carrierPlanText.buildPlanDetailsText());

        return dialog;
    }

    @Override
    public final void configureContent()
    {
        super.configureContent();

        hideChecklist();

        setSubtext(null);

        setLeftButtonText(getResources().getString(R.string.Back));
        setRightButtonText(getResources().getString(R.string.Continue));

        // Runs on every dialog creation, including recreation, so this check-in can be sent more
        // than once for the same prompt.
        sendCheckIn(CheckInReasonEnum.PingCarrierPromptAppears);
    }
}
