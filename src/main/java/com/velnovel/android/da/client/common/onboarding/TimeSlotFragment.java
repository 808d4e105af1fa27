package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnovel.android.da.client.common.adapter.TimeSlotAdapter;
import com.velnovel.android.da.client.common.data.TimeSlotHolder;
import com.velnovel.android.da.client.common.interfaces.TimeSlotManager;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.daq.R;

import net.simonvt.numberpicker.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * The zero-rated time slots of a plan: a list of slots, and in edit mode an editor for one slot
 * (start and end hour, weekdays). Slots are stored through the host's TimeSlotManager.
 */
public final class TimeSlotFragment extends BaseFragment2
{
    /**
     * True while the editor is shown.
     */
    public boolean editMode;
    public TimeSlotAdapter timeSlotAdapter;
    public List<TimeSlotHolder> slotHolders;
    public Context context;
    public RecyclerView recyclerView;
    public View addButton;
    public View emptyAddButton;
    public View saveButton;

    private View listContainer;
    private View emptyContainer;
    private View editor;
    private View deleteButton;
    private NumberPicker startPicker;
    private NumberPicker endPicker;
    private final CheckBox[] dayBoxes = new CheckBox[7];

    private TimeSlotManager slotManager;
    /**
     * The slot in the editor; a new slot is not in slotHolders until it is saved.
     */
    TimeSlotHolder editedSlot;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        slotManager = (TimeSlotManager) activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.time_slots, container, false);
        listContainer = contentView.findViewById(R.id.slot_list_container);
        emptyContainer = contentView.findViewById(R.id.empty_container);
        editor = contentView.findViewById(R.id.slot_editor);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        addButton = contentView.findViewById(R.id.add_button);
        emptyAddButton = contentView.findViewById(R.id.empty_add_button);
        saveButton = contentView.findViewById(R.id.save_button);
        deleteButton = contentView.findViewById(R.id.delete_button);
        startPicker = (NumberPicker) contentView.findViewById(R.id.start_hour_picker);
        endPicker = (NumberPicker) contentView.findViewById(R.id.end_hour_picker);

        // Hours of the day; the end picker also offers 24:00, the end of the day.
        NumberPicker.Formatter hourFormatter = new NumberPicker.Formatter()
        {
            @Override
            public String format(int value)
            {
                return String.format("%02d:00", value);
            }
        };
        startPicker.setMinValue(0);
        startPicker.setMaxValue(23);
        startPicker.setFormatter(hourFormatter);
        endPicker.setMinValue(0);
        endPicker.setMaxValue(24);
        endPicker.setFormatter(hourFormatter);

        // One box per weekday, Sunday first like the slot's day flags (1 << (DAY_OF_WEEK - 1)).
        LinearLayout daysContainer = (LinearLayout) contentView.findViewById(R.id.days_container);
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < dayBoxes.length; i++)
        {
            dayBoxes[i] = new CheckBox(getActivity());
            dayBoxes[i].setText(dayNames[Calendar.SUNDAY + i]);
            daysContainer.addView(dayBoxes[i]);
        }

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (slotManager.removeTimeSlot(editedSlot.timeSlot))
                {
                    setEditMode(false);
                    reloadSlots();
                }
            }
        });
        return contentView;
    }

    /**
     * Fills slotHolders from the host's slots.
     */
    public void loadSlots()
    {
        slotHolders.clear();
        List<ZeroRatedTimeSlot> slots = slotManager.getTimeSlots();
        if (slots != null)
        {
            for (ZeroRatedTimeSlot slot : slots)
            {
                slotHolders.add(new TimeSlotHolder(slot));
            }
        }
    }

    /**
     * Shows the list, or the empty page with its add button. Neither shows while editing.
     */
    public void showSlots(boolean hasSlots)
    {
        listContainer.setVisibility(hasSlots && !editMode ? View.VISIBLE : View.GONE);
        emptyContainer.setVisibility(!hasSlots && !editMode ? View.VISIBLE : View.GONE);
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        editor.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (!editMode)
        {
            editedSlot = null;
        }
        showSlots(slotHolders != null && slotHolders.size() > 0);
    }

    /**
     * Opens the editor on a slot: a list row (TimeSlotAdapter) or a new slot (TimeSlotAddListener).
     */
    public void editSlot(TimeSlotHolder holder)
    {
        editedSlot = holder;
        holder.enabled = true;
        ZeroRatedTimeSlot slot = holder.timeSlot;
        startPicker.setValue(slot.getStartTime() / 3600);
        endPicker.setValue(Math.min(24, slot.getEndTime() / 3600));
        for (int i = 0; i < dayBoxes.length; i++)
        {
            dayBoxes[i].setChecked(slot.isDay(1 << i));
        }
        // Only a stored slot can be deleted.
        deleteButton.setVisibility(slot.getId() != 0 ? View.VISIBLE : View.GONE);
        setEditMode(true);
    }

    /**
     * Writes the editor's values into the edited slot and stores it. A slot whose end is not after
     * its start is refused. Returns whether the slot was stored.
     */
    boolean saveEditedSlot()
    {
        int start = startPicker.getValue() * 3600;
        int end = endPicker.getValue() * 3600;
        if (end <= start)
        {
            Toast.makeText(getActivity(), R.string.TimeSlot_EndBeforeStart, Toast.LENGTH_LONG).show();
            return false;
        }
        ZeroRatedTimeSlot slot = editedSlot.timeSlot;
        slot.setStartTime(start);
        slot.setDuration(end - start);
        int days = 0;
        for (int i = 0; i < dayBoxes.length; i++)
        {
            if (dayBoxes[i].isChecked())
            {
                days |= 1 << i;
            }
        }
        slot.setDays(days);
        if (!slotManager.addTimeSlot(slot))
        {
            return false;
        }
        setEditMode(false);
        reloadSlots();
        return true;
    }

    private void reloadSlots()
    {
        loadSlots();
        timeSlotAdapter.notifyDataSetChanged();
        showSlots(slotHolders.size() > 0);
    }

    /**
     * Row changes are redrawn in place, without the cross-fade of the default animator.
     */
    public class SlotItemAnimator extends DefaultItemAnimator
    {
        public SlotItemAnimator()
        {
            setSupportsChangeAnimations(false);
        }
    }
}
