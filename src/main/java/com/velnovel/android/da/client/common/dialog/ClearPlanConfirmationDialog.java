package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.daq.R;

/**
 * Dialog asking the user to confirm clearing their plan
 */
public final class ClearPlanConfirmationDialog extends OnBoardingDialog {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void configureContent() {

		// Inherit base class behaviour
		super.configureContent();

		// Setup onboarding style
		hideChecklist();
		// Header and subtext are cleared so only the body message and the Cancel/OK buttons show.
		setHeaderText(null);
		setSubtext(null);
		setBodyText(getResources().getString(R.string.PlanConfigScreen_Message_ClearPlanAlert));

		setLeftButtonText(getResources().getString(R.string.Cancel));
		setRightButtonText(getResources().getString(R.string.OK));
	}
}
