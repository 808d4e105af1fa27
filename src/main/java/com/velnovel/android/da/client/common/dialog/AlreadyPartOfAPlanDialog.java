package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * Dialog to inform the user that they are already part of a shared plan, showing the entered pin.
 */
public final class AlreadyPartOfAPlanDialog extends OnBoardingDialog {

	/**
	 * Creates a new instance of a AlreadyPartOfAPlanDialog
	 * @param sharedPlanPin String pin entered by the user to find a shared plan
	 * @return dialog AlreadyPartOfAPlanDialog dialog fragment
	 */
	public static AlreadyPartOfAPlanDialog newInstance(String sharedPlanPin) {

		// Create a DialogFragment instance
		AlreadyPartOfAPlanDialog dialog = (AlreadyPartOfAPlanDialog) create(DialogType.AlreadyPartOfAPlanDialog);

		// Add arguments
		Bundle args = dialog.getArguments();
		// Read back through getArgs in onCreateDialog, so the key must stay identical.
		args.putString("ARG_SHARED_PLAN_PIN", sharedPlanPin);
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

		// After recreation getArgs returns the saved state, so the pin is only found if that
		// bundle carries this key too.
		String pin = getArgs().getString("ARG_SHARED_PLAN_PIN");

		// Setup text elements that aren't styled in configureContent
		setHeaderText(null);
		enableBodyLinks();
		// The pin is substituted into the formatted resource string; the format must take exactly
		// one string argument.
		setBodyText(String.format(getResources().getString(R.string.AlreadyPartOfAPlanPin_Format), pin));

		// Return the dialog
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		// Inherit base class onDismiss behaviour
		super.onDismiss(dialog);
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

		// Setup text elements
		setSubtext(null);
		// The left button is No and the right button is Yes.
		setLeftButtonText(getResources().getString(R.string.No_CAPS));
		setRightButtonText(getResources().getString(R.string.Yes_CAPS));
	}
}
