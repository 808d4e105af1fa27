/*
 * Shows a number picker over hour labels supplied by the attached activity, preselected from the
 * StartDate timestamp in the saved state or the arguments; set and dismiss both close the dialog.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velnovel.android.da.client.common.interfaces.StringListProvider;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public final class HourPickerDialogFragment extends DialogFragmentBase {
    private StringListProvider delegate4;
    private Date startDate;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A non-null saved state is used as it is, so it must hold StartDate; only a null one
        // falls back to the arguments, which then must exist.
        Bundle savedState = savedInstanceState;
        if (savedState == null) {
            savedState = getArguments();
        }

        startDate = new Date(savedState.getLong("StartDate"));
        // delegate4 is set in onAttach, which runs before onCreateDialog, so the activity has to
        // implement StringListProvider or delegate4 is null here.
        final List<String> hours = delegate4.getNames();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hour_picker);

        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        // Picker indices run from 0 to size - 1, one per label, so a 24-label list gives 0 to 23.
        numberPicker.setMaxValue(hours.size() - 1);
        numberPicker.setDisplayedValues(hours.toArray(new String[hours.size()]));

        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(startDate);
        final int initialHour = cal2.get(Calendar.HOUR_OF_DAY);

        // The index is the start hour minus one, so a start at 09:00 selects index 8.
        numberPicker.setValue(initialHour - 1);
        final CustomTypeFaceButton setButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_set);
        final CustomTypeFaceButton dismissButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_dismiss);

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                StringListProvider provider = delegate4;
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
     * A failed cast is only logged, and delegate4 stays null.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            delegate4 = (StringListProvider) activity;
        } catch (final ClassCastException ex) {
            Logger.error("DatePickerDialogFragment",
                    "Underlying class must implement IDatePickerDialogFragment interface");
        }
    }
}
