/*
 * Shows a full-screen migration dialog that touches outside it cannot cancel; its progress bar and
 * percentage text start at 0 and are driven by updateProgress.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.daq.R;

public final class DatabaseMigrationDialog extends DialogFragmentBase {

    private ProgressBar progressBar;
    private CustomTextView percentageText;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.database_migration_dialog);
        // FLAG_FULLSCREEN hides the status bar while the dialog shows, and the layout call below
        // makes the width fill the screen.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        percentageText = (CustomTextView) dialog.findViewById(R.id.progress_percentage);
        updateProgress(0);

        return dialog;
    }

    /**
     * Valid only after onCreateDialog has found the views; passing 42 sets the bar to 42 and the
     * text to "42%".
     */
    public void updateProgress(final int progress) {
        progressBar.setProgress(progress);
        percentageText.setText(String.format("%d%%", progress));
    }
}
