/*
 * Shows a date picker set from the StartDate timestamp in the arguments. The set button reads the
 * picker's year, month and day into a calendar and passes it through DateUtils.clearTime. For
 * prepaid plans a now button moves the picker to today and records that date. Every button closes
 * the dialog.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.velnovel.android.da.client.common.interfaces.StringListProvider;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.Date;

public final class StartDatePickerDialog extends DialogFragmentBase {

    private StringListProvider delegate2;
    private DatePicker datePicker;
    private Date startDate;
    private boolean isPrePaid;
    /**
     * Set to true only by the now button, which fills selectedDate at the same time.
     */
    private boolean nowSelected = false;
    private Date selectedDate;

    /**
     * The current day passed through DateUtils.clearTime, recomputed on each onCreateDialog.
     */
    private Date today;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Get initial date of this dialog
        startDate = new Date(getArgs().getLong("StartDate"));
        isPrePaid = getArgs().getBoolean("IsPrePaid");

        final Calendar cal = Calendar.getInstance();
        DateUtils.clearTime(cal);
        today = cal.getTime();

        // Get year/month/date of initial date
        final Calendar cal2 = Calendar.getInstance();
        if (startDate == null) {
            cal2.setTime(today);
        } else {
            cal2.setTime(startDate);
        }

        // Calendar months are zero-based (January is 0), the same convention DatePicker.init and
        // getMonth use, so the values pass through without adjustment.
        final int initialYear = cal2.get(Calendar.YEAR);
        final int initialMonth = cal2.get(Calendar.MONTH);
        final int initialDay = cal2.get(Calendar.DAY_OF_MONTH);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);

        datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        final CustomTypeFaceButton setButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_set);
        final CustomTypeFaceButton dismissButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_dismiss);
        final CustomTypeFaceButton nowButton = (CustomTypeFaceButton) dialog.findViewById(R.id.button_now);

        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The now button is made visible only for prepaid plans; otherwise it keeps the visibility
        // set in the layout.
        if (isPrePaid) {

            nowButton.setVisibility(View.VISIBLE);
            nowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Year, month and day come from the current calendar, so the picker jumps to
                    // today even if it showed another date.
                    nowSelected = true;
                    final Calendar cal = Calendar.getInstance();
                    final int year = cal.get(Calendar.YEAR);
                    final int month = cal.get(Calendar.MONTH);
                    final int day = cal.get(Calendar.DAY_OF_MONTH);
                    DateUtils.clearTime(cal);
                    selectedDate = cal.getTime();

                    datePicker.init(year, month, day, null);
                    StringListProvider provider = delegate2;
                    dialog.dismiss();
                }
            });
        }

        // With a null listener, picker changes raise no callbacks, and the values are read only
        // when set is pressed.
        datePicker.init(initialYear, initialMonth, initialDay, null);

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // getInstance starts from the current time, and the picked year, month and day
                // replace only those fields before DateUtils.clearTime runs.
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, datePicker.getYear());
                cal.set(Calendar.MONTH, datePicker.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                DateUtils.clearTime(cal);

                StringListProvider provider = delegate2;
                dialog.dismiss();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        // An SDK above 10 means API 11 or later, where setCalendarViewShown exists; the call hides
        // the picker's calendar view.
        if (Build.VERSION.SDK_INT > 10) {
            datePicker.setCalendarViewShown(false);
        }

        return dialog;
    }

    /**
     * A failed cast is only logged, and delegate2 stays null.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            delegate2 = (StringListProvider) activity;
        } catch (final ClassCastException ex) {
            Logger.error("DatePickerDialogFragment",
                    "Underlying class must implement the IDatePickerDialogFragment interface");
        }
    }
}
