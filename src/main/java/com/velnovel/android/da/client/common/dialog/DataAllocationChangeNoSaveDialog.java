package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * This dialog asks the user whether to discard unsaved changes to their
 * Shared Plan Data Allocations.
 */
public final class DataAllocationChangeNoSaveDialog extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// The title reuses the Discard button label from the data allocation update-error string.
		// The buttons are Yes (positive) and No (negative).
		setTitle(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
		setMessage(getString(R.string.DataAllocation_NoSaveDialog_Body));
		setLeftButtonText(getString(R.string.Yes_TitleCase));
		setRightButtonText(getString(R.string.No_TitleCase));
		
		return dialog;
	}
}
