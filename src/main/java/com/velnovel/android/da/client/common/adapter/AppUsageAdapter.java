package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.daq.R;

import java.util.List;

/**
 * The apps screen's list: one row per app usage with the app's icon, name and amount, shown as
 * data for the Data category and as time (the stat's seconds) otherwise.
 */
public class AppUsageAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<IUsageStat> stats;
    private final UsageCategoryEnum category;

    public AppUsageAdapter(Context context, List<IUsageStat> stats, UsageCategoryEnum category) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stats = stats;
        this.category = category;
    }

    @Override
    public int getCount() {
        return stats == null ? 0 : stats.size();
    }

    @Override
    public IUsageStat getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.app_usage_row, parent, false);
        IUsageStat stat = stats.get(position);
        App app = stat.getApp();
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(
                AppCheckboxAdapter.loadIcon(context, app == null ? null : app.getPackageName()));
        ((TextView) row.findViewById(R.id.title)).setText(app == null ? stat.getName() : app.getDisplayName());
        ((TextView) row.findViewById(R.id.usage)).setText(formatAmount(context, category, (long) stat.getUsage()));
        return row;
    }

    /**
     * Bytes as "<number> <unit>" for Data; seconds as hours and minutes, minutes and seconds, or
     * seconds for the time categories.
     */
    static String formatAmount(Context context, UsageCategoryEnum category, long amount) {
        if (category == UsageCategoryEnum.Data) {
            return DataFormatter.format(context, amount);
        }
        if (amount >= 3600) {
            return context.getString(R.string.PieLegend_HoursMinutes, amount / 3600, amount % 3600 / 60);
        }
        if (amount >= 60) {
            return context.getString(R.string.PieLegend_MinutesSeconds, amount / 60, amount % 60);
        }
        return context.getString(R.string.PieLegend_Seconds, amount);
    }
}
