package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.daq.R;

/**
 * This dialog informs the user their Shared Plan Data Allocation changes have failed to save.
 * The user can either discard their changes or choose to retry saving them.
 */
public final class DataAllocationDialog extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		setTitle(getString(R.string.Notification_Error_Oops));
		setMessage(getString(R.string.SharedPlan_Error_SaveFailed));
		// Positive is Retry and negative is Discard, matching the two choices described for this
		// dialog.
		setLeftButtonText(getString(R.string.Retry));
		setRightButtonText(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
		
		return dialog;
	}
}
