package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnovel.android.da.client.common.view.GraphDrawable;
import com.velnovel.android.daq.R;

/**
 * History graph. The host fills graphDrawable's range and series and invalidates it; this fragment
 * only shows it.
 */
public final class GraphFragment extends BaseFragment2
{
    public GraphDrawable graphDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created with the fragment so the host can fill it before the view exists.
        graphDrawable = new GraphDrawable(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.graph, container, false);
        ((ImageView) contentView.findViewById(R.id.graph_image)).setImageDrawable(graphDrawable);
        return contentView;
    }
}
