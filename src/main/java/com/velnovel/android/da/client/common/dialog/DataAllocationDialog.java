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
		
		setTitleText(getString(R.string.Notification_Error_Oops));
		setMessageText(getString(R.string.SharedPlan_Error_SaveFailed));
		// Positive is Retry and negative is Discard, matching the two choices described for this
		// dialog.
		setPositiveButtonText(getString(R.string.Retry));
		setNegativeButtonText(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
		
		return dialog;
	}
}
