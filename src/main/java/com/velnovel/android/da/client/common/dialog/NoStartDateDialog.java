/*
 * Warns during onboarding that no start date is configured, reusing the onboarding checklist
 * layout. newInstance builds the fragment through the shared factory with the plan mode and adds a
 * primary_warning flag to its arguments. configureContent, run while the base class builds the
 * dialog, reads the plan mode and the flag back to pick the second bullet's text and, for a
 * non-primary warning, a single OK button.
 */
package com.velnovel.android.da.client.common.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public final class NoStartDateDialog extends OnBoardingDialog {
    public static NoStartDateDialog newInstance(PlanModeTypeEnum planMode, boolean isPrimary)
    {
        NoStartDateDialog sdAlert = (NoStartDateDialog) DialogFragmentBase.createWithOptions(DialogType.OnBoardingNoStartDateConfigured, planMode, 1, null);
        Bundle args = sdAlert.getArguments();

        args.putBoolean("primary_warning", isPrimary);
        sdAlert.setArguments(args);

        return sdAlert;
    }

    @Override
    protected final void configureContent()
    {
        super.configureContent();

        // Index 2 is the third of the three checklist rows, so only the first two bullets show.
        setChecklistItemVisible(2, false);

        setChecklistItemTextColor(RowViewFactory.resolveThemeAttribute(getActivity(), R.attr.color_text_default));
        setBodyMessage(String.format(
                getResources().getString(R.string.OnBoarding_Alert_DoLater_Caption),
                getResources().getString(R.string.OnBoarding_Alert_SubString_DoLater)));

        PlanModeTypeEnum planMode = (PlanModeTypeEnum) getArguments().getSerializable("ARG_PLAN_MODE_TYPE");
        if (planMode == PlanModeTypeEnum.Roaming)
        {
            TextView textView = (TextView) dialog.findViewById(R.id.checklist_item_text_2);
            textView.setText(getResources().getString(R.string.OnBoarding_Alert_PlanSet_Bullet_Roaming));
        }
        
        // A missing flag counts as primary; only a false flag, as from newInstance(..., false),
        // swaps the buttons for a lone OK that hides the side buttons.
        if( !getArguments().getBoolean("primary_warning", true) )
        {
            setHeaderText(getResources().getString(R.string.OK));
            setCenterButtonText(getResources().getString(R.string.OK), true);
        }
    }

    @Override
    protected final void onCenterButtonClick()
    {
        // Unlike the base center handler, which only dismisses, this reports the dialog as updated
        // before closing it.
        delegate.onUpdated(this);
        dialog.dismiss();
    }
}
