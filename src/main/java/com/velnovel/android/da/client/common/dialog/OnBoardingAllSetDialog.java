/*
 * Configures the closing onboarding dialog from three arguments stored by newInstance: the plan
 * mode, a do-later flag and an alarm count. configureContent runs the base setup and then adjusts
 * it. Roaming mode rewrites the second checklist item, the do-later flag chooses between two
 * header and subtext pairs, and the last checklist item shows only when the alarm count is above
 * zero.
 */
package com.velnovel.android.da.client.common.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public final class OnBoardingAllSetDialog extends OnBoardingDialog {
    /**
     * Arguments go into the bundle that the factory already created, so that bundle must be
     * non-null. configureContent reads back the keys "plan_mode_type", "do_later" and
     * "alarm_count".
     */
    public static OnBoardingAllSetDialog newInstance(PlanModeTypeEnum mode, boolean doLater, int alarmInfoSize) {
        OnBoardingAllSetDialog dialog = (OnBoardingAllSetDialog) DialogFragmentBase.createWithOptions(DialogType.OnBoardingAllSet, null, 1, null);
        Bundle dialogArgs = dialog.getArguments();
        dialogArgs.putParcelable("plan_mode_type", mode);
        dialogArgs.putBoolean("do_later", doLater);
        dialogArgs.putInt("alarm_count", alarmInfoSize);
        dialog.setArguments(dialogArgs);

        return dialog;
    }

    @Override
    protected final void configureContent() {
        super.configureContent();

        // This method only compares the mode with Roaming, so a missing value simply leaves the
        // default checklist text.
        PlanModeTypeEnum mode = getArguments().getParcelable("plan_mode_type");

        // If roaming... show roaming bullet point.
        if (mode == PlanModeTypeEnum.Roaming) {
            // The dialog must already hold a view with checklist_item_text_2, or text is null and
            // the next line throws.
            TextView text = (TextView) dialog.findViewById(R.id.checklist_item_text_2);
            text.setText(getResources().getString(R.string.OnBoarding_Alert_PlanSet_Bullet_Roaming));
        }

        // A missing "do_later" key reads as false, which selects the "all set" branch.
        boolean doLater = getArguments().getBoolean("do_later");
        if (doLater) {
            setHeaderText(getResources().getString(R.string.OnBoarding_Alert_ThatsOk_Title));
            setSubtext(getResources().getString(R.string.OnBoarding_Alert_DoLater_SubTitle));
        }
        else {
            setHeaderText(getResources().getString(R.string.OnBoarding_YoureAllSet));
            // Clearing the subtext keeps any text set by the base setup from showing next to the
            // all-set header.
            setSubtext(null);
        }

        // Show reminder description.
        setBodyText(getResources().getString(R.string.OnBoarding_Alert_RemindUser_Description));

        // Configure center button.
        setCenterButtonText(getResources().getString(R.string.NavigationMenu_Close), true);

        // Show the last checklist item only when alarms exist.
        setChecklistItemVisible(getChecklistCount() - 1, getArguments().getInt("alarm_count") > 0);
    }
}
