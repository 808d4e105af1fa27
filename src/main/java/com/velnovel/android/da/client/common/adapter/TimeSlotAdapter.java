package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.TimeSlotHolder;
import com.velnovel.android.da.client.common.onboarding.TimeSlotFragment;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.daq.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * The zero-rated time slots list: each row shows a slot's start and end time and its days. Tapping
 * a row opens the fragment's editor on that slot; the slot being edited (its holder enabled) is
 * shown activated until clearSelection.
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.SlotViewHolder> {
    private static final int ALL_DAYS = 0x7f;

    private final Context context;
    private final List<TimeSlotHolder> slots;
    private final TimeSlotFragment fragment;

    static final class SlotViewHolder extends RecyclerView.ViewHolder {
        final TextView timeRange;
        final TextView days;

        SlotViewHolder(View row) {
            super(row);
            timeRange = (TextView) row.findViewById(R.id.time_range);
            days = (TextView) row.findViewById(R.id.days);
        }
    }

    public TimeSlotAdapter(Context context, List<TimeSlotHolder> slots, TimeSlotFragment fragment) {
        this.context = context;
        this.slots = slots;
        this.fragment = fragment;
    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlotViewHolder(LayoutInflater.from(context).inflate(R.layout.time_slot_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final SlotViewHolder holder, int position) {
        TimeSlotHolder slotHolder = slots.get(position);
        ZeroRatedTimeSlot slot = slotHolder.timeSlot;
        holder.timeRange.setText(context.getString(R.string.TimeSlot_Range,
                formatTime(slot.getStartTime()), formatTime(slot.getEndTime())));
        holder.days.setText(formatDays(slot));
        holder.itemView.setActivated(slotHolder.enabled);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                clearSelection();
                // The fragment marks the holder as the edited one and opens its editor.
                fragment.editSlot(slots.get(position));
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    /**
     * Unmarks the slot being edited.
     */
    public void clearSelection() {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).enabled) {
                slots.get(i).enabled = false;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Seconds into the day in the device's 12/24-hour style; an end past midnight wraps.
     */
    private String formatTime(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (seconds / 3600) % 24);
        calendar.set(Calendar.MINUTE, (seconds / 60) % 60);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    private String formatDays(ZeroRatedTimeSlot slot) {
        if ((slot.getDays() & ALL_DAYS) == ALL_DAYS) {
            return context.getString(R.string.TimeSlot_EveryDay);
        }
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder days = new StringBuilder();
        // Day flags run from Sunday (0x1) to Saturday (0x40), as Calendar.SUNDAY..SATURDAY.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (slot.isDay(1 << (day - 1))) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(names[day]);
            }
        }
        return days.toString();
    }
}
