/*
 * Shows a spinner layout in a dialog whose window is transparent, does not dim the activity and
 * cannot be cancelled by touching outside it.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velnovel.android.daq.R;

/**
 * A loading spinner dialog shown over the Activity.
 *
 */
public final class LoadingSpinnerDialog extends DialogFragmentBase {

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // ColorDrawable(0) is fully transparent, so only the spinner layout itself is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_DIM_BEHIND keeps the activity behind the dialog at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.loading_spinner_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

}
