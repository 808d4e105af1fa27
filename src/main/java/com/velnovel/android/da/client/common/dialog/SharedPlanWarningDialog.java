package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Dialog warning the user about settings that will be reset and asking them to confirm before continuing.
 */
public final class SharedPlanWarningDialog extends OnBoardingDialog {

	/**
	 * Creates a new instance of a SharedPlanWarningDialog
	 * @param hasZeroRatedResetWarning Has the user Zero Rated Apps?
	 * @param hasDailyAlarmsResetWarning Does the user use Daily Alarms?
	 * @return dialog SharedPlanWarningDialog dialog fragment
	 */
	public static SharedPlanWarningDialog newInstance(boolean hasZeroRatedResetWarning, boolean hasDailyAlarmsResetWarning) {

		// Create a DialogFragment instance
		SharedPlanWarningDialog dialog = (SharedPlanWarningDialog) create(DialogType.SharedPlanWarningDialog);

		// Add arguments
		Bundle args = dialog.getArguments();
		// These keys are read back through getArgs in onCreateDialog and must stay identical.
		args.putBoolean("ARG_HAS_ZERO_RATED_RESET_WARNING", hasZeroRatedResetWarning);
		args.putBoolean("ARG_HAS_DAILY_ALARMS_RESET_WARNING", hasDailyAlarmsResetWarning);
		dialog.setArguments(args);

		// Return the fragment
		return dialog;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create the dialog
		dialog = super.onCreateDialog(savedInstanceState);

		// A missing key reads as false, so that warning is simply omitted.
		boolean hasZeroRatedResetWarning = getArgs().getBoolean("ARG_HAS_ZERO_RATED_RESET_WARNING");
		boolean hasDailyAlarmsResetWarning = getArgs().getBoolean("ARG_HAS_DAILY_ALARMS_RESET_WARNING");

		// Set up dialog contents
		String message = "";
		// Each enabled warning is followed by a blank line before the closing question. With both
		// flags false, the message is only the confirmation question.
		if (hasZeroRatedResetWarning){
			message += getResources().getString(R.string.ChangePlanZeroAppsReset);
			message += "\n\n";
		}
		if (hasDailyAlarmsResetWarning){

			message += getResources().getString(R.string.Notification_SharePlanDailyAlarmDisabled);
			message += "\n\n";
		}

		message += getResources().getString(R.string.AreYouSureContinue);

		setBodyText(message);
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void configureContent() {

		// Inherit base class behaviour
		super.configureContent();

		// Setup on boarding style
		hideChecklist();
		setHeaderText(null);
		setSubtext(null);
		setLeftButtonText(getResources().getString(R.string.Cancel));
		setRightButtonText(getResources().getString(R.string.OK));
	}
}
