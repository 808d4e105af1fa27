package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.ChartSegment;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The legend under the apps pie: one page per segment, showing its label in the segment's colour
 * and its share with the amount (bytes for the Data category, otherwise seconds as h/m/s).
 */
public class PieLegendPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private List<ChartSegment> series = new ArrayList<ChartSegment>();

    public PieLegendPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSeries(List<ChartSegment> series) {
        this.series = series;
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChartSegment segment = series.get(position);
        Context context = inflater.getContext();
        View page = inflater.inflate(R.layout.pie_legend_page, container, false);
        TextView label = (TextView) page.findViewById(R.id.legend_label);
        TextView value = (TextView) page.findViewById(R.id.legend_value);
        label.setText(segment.label);
        label.setTextColor(segment.color);
        value.setText(context.getString(R.string.PieLegend_Value, Math.round(segment.percent),
                AppUsageAdapter.formatAmount(context, segment.category, (long) segment.usage)));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after setSeries and notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
