/*
 * Lets the user choose the hour of the edited plan's start date on a number picker and shows the
 * choice in the ends-at label. The picker starts at the start date's hour. Each change refreshes
 * the label at once, but writes to the activity's PlanDateSelector only once per 1.2 s window,
 * using the picker value at the moment the write runs, so the last value in a burst wins. onPause
 * drops any pending write.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.PlanDateSelector;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public final class SetHourFragment extends BaseFragment2
{
    PlanDateSelector callbacks;
    public NumberPicker numberPicker;
    private LinearLayout updatedContainer; // Container of the last updated date
    private Handler      handler;
    /**
     * True while a delayed write is queued. Later changes in that window skip posting, and the
     * queued write picks up their value.
     */
    boolean        updatePending;
    private TextView     endsAtTextView;
    /**
     * Indexed by the picker value, so the picker's range must stay within this list's bounds.
     */
    private List<String> hourLabels       = UiUtils.getHourLabels();

    public SetHourFragment()
    {
    };

    public static SetHourFragment newInstance()
    {
        return new SetHourFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        callbacks = (PlanDateSelector) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.set_hour, container, false);
        updatedContainer = (LinearLayout) contentView.findViewById(R.id.updated_container);
        endsAtTextView = (TextView) contentView.findViewById(R.id.ends_at_text_view);
        numberPicker = (NumberPicker) contentView.findViewById(R.id.number_picker);

        // The last-updated container starts hidden and is hidden again on every picker change;
        // only setUpdatedContainerVisible(true) shows it.
        setUpdatedContainerVisible(false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setUpHourPicker(getActivity(), numberPicker);

        // Push the selected hour to the callbacks after a short delay
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                setUpdatedContainerVisible(false);
                updateEndsAtText();
                if (!updatePending)
                {
                    updatePending = true;
                    getHandler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reads the picker when the runnable runs, not when it was posted, and
                            // passes withHour of the current start date and that value to setDate.
                            // It then clears the flag so the next change posts again.
                            callbacks.setDate(UiUtils.withHour(callbacks.getEditedPlanConfig().getStartDate(), numberPicker.getValue()));
                            updatePending = false;
                        }
                    }, 1200);
                }

            }
        });

        // Seeds the picker from the start date's HOUR_OF_DAY, 0 to 23, and draws the label to
        // match.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(callbacks.getEditedPlanConfig().getStartDate());
        numberPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));

        updateEndsAtText();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clean up all pending messages
        getHandler().removeCallbacksAndMessages(null);
        updatePending = false;
    }

    /**
     * Updates the text on the "Ends at" label to match the selection
     */
    void updateEndsAtText()
    {
        Typeface lightFont = FontLoader.getTypeface(getActivity(), FontWeight.Light);
        Typeface boldFont = FontLoader.getTypeface(getActivity(), FontWeight.SemiBold);

        int bodyColor = resolveThemeAttribute(R.attr.color_text_default);

        Spannable spannable = UiUtils.buildHighlightedText(getResources().getString(R.string.Plan_At_Format), hourLabels.get(numberPicker.getValue()), bodyColor, bodyColor, lightFont, boldFont);
        endsAtTextView.setText(spannable);
    }

    /**
     * Created lazily on first use, so onPause and the change listener share one handler and
     * removeCallbacksAndMessages reaches the queued write.
     */
    Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler();
        }
        return handler;
    }

    /***************************************************
     * Helper methods
     ***************************************************/

    public void setUpdatedContainerVisible(boolean state)
    {
        updatedContainer.setVisibility((state ? View.VISIBLE : View.GONE));
    }
}
