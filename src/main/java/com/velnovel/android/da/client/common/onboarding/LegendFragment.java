package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.daq.R;

import java.util.List;

/**
 * Legend under the history graph: one row per series of the host, in the graph's bar colour, with
 * the series' total when data is shown.
 */
public final class LegendFragment extends BaseFragment2
{
    private static final String ARG_DATA_ENABLED = "ARG_DATA_ENABLED";

    /**
     * Set by the host when it adds this fragment, cleared when it removes it.
     */
    public UsageViewBaseActivity host;

    private LinearLayout legendContainer;

    public static LegendFragment newInstance(boolean dataEnabled)
    {
        LegendFragment fragment = new LegendFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DATA_ENABLED, dataEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.legend, container, false);
        legendContainer = (LinearLayout) contentView.findViewById(R.id.legend_container);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Rebuilds the rows from the host's series. The colours follow GraphDrawable, which colours
     * series by their index in the same list.
     */
    public void refresh()
    {
        if (host == null || legendContainer == null)
        {
            return;
        }
        boolean dataEnabled = getArguments().getBoolean(ARG_DATA_ENABLED);
        int[] colors = {R.color.graph_bar_primary, R.color.graph_bar_secondary};
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        legendContainer.removeAllViews();
        List<IUsageSeries> series = host.getSeries();
        for (int i = 0; i < series.size(); i++)
        {
            final IUsageSeries s = series.get(i);
            View row = inflater.inflate(R.layout.legend_row, legendContainer, false);
            row.findViewById(R.id.legend_color).setBackgroundColor(ContextCompat.getColor(getActivity(), colors[i % colors.length]));
            String label;
            switch (s.getPlanModeType())
            {
                case Roaming:
                    label = getString(R.string.Title_Roaming_Camel);
                    break;
                case Wifi:
                    label = getString(R.string.Title_WiFi);
                    break;
                default:
                    label = getString(R.string.Title_Mobile_Camel);
                    break;
            }
            if (dataEnabled)
            {
                label = label + "  " + DataFormatter.format(getActivity(), s.getTotalUsage(host.getFilter()));
            }
            ((TextView) row.findViewById(R.id.legend_label)).setText(label);
            row.setAlpha(s.isVisible() ? 1f : 0.4f);
            // A tap shows or hides the series, as the host's series rules allow.
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    host.addSeries(s);
                }
            });
            legendContainer.addView(row);
        }
    }
}
