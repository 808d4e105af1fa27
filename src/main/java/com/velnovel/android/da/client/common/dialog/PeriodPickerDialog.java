/*
 * Shows a number picker over period labels supplied by the attached activity, starting at an index
 * restored from the saved state or the arguments; set and dismiss both close the dialog.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velnovel.android.da.client.common.interfaces.StringArrayProvider;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.daq.R;

import net.simonvt.numberpicker.NumberPicker;

public final class PeriodPickerDialog extends DialogFragmentBase {

    /**
     * Set in onAttach, so onCreateDialog needs an attached activity that implements
     * StringArrayProvider.
     */
    private StringArrayProvider delegate3;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final String[] periods = delegate3.getValues();

        Bundle savedState = savedInstanceState;
        // The saved state is used only when it holds Initial Period; otherwise the arguments are
        // read, and if neither exists the index defaults to 0.
        if (savedState == null || !savedState.containsKey("Initial Period")) {
            savedState = getArguments();
        }

        final int initialValue = savedState != null ? savedState.getInt("Initial Period", 0) : 0;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);

        final CustomTypeFaceButton setButton = (CustomTypeFaceButton) dialog.findViewById(R.id.number_button_set);
        final CustomTypeFaceButton dismissButton = (CustomTypeFaceButton) dialog.findViewById(R.id.number_button_dismiss);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);

        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        // Indices map one to one onto the array, so three periods give indices 0 to 2.
        numberPicker.setMaxValue(periods.length - 1);
        numberPicker.setDisplayedValues(periods);
        numberPicker.setValue(initialValue);

        // The layout's set label is replaced with the select text from the resources.
        setButton.setText(getResources().getString(R.string.PlanConfigScreen_Select_Button));

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                StringArrayProvider provider = delegate3;
                numberPicker.getValue();
                dialog.dismiss();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * A failed cast is only logged, and delegate3 stays null.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            delegate3 = (StringArrayProvider) activity;
        } catch (final ClassCastException e) {
            Logger.error("DateRenewalPickerDialogFragment",
                    "Dialog must implement IDateRenewalPickerDialogDelegate");
        }
    }
}
