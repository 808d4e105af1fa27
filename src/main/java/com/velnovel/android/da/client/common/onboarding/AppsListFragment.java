/*
 * Inflates the app usage list layout and keeps its list view, empty-usage message and adapter in
 * public fields that other code fills. Both views start hidden, so other code must decide which
 * one to show.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.client.common.adapter.AppUsageAdapter;
import com.velnovel.android.daq.R;

public final class AppsListFragment extends BaseFragment2 {
    private Resources cachedResources;
    private LayoutInflater inflater;
    private ViewGroup inflatedContainer;
    private ViewGroup container;
    private View rootView;
    private LinearLayout rootLayout;
    public ListView listView;
    public TextView noUsageView;

    public AppUsageAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        inflater = layoutInflater;
        container = viewGroup;
        cachedResources = this.getResources();
        inflatedContainer = viewGroup;
        // Inflated without attaching, because the view returned here is added to the container by
        // the fragment framework.
        rootView = inflater.inflate(R.layout.apps_list_container, inflatedContainer, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        // The message view is searched inside rootLayout, so it must sit within the R.id.root
        // layout.
        noUsageView = (TextView) rootLayout.findViewById(R.id.no_usage);
        // The cache color hint is set to the theme's activity background colour, so the list's
        // fade while scrolling matches the background.
        listView.setCacheColorHint(resolveThemeAttribute(R.attr.activity_background));
        // Hide the list and the empty message for now
        listView.setVisibility(View.GONE);
        noUsageView.setVisibility(View.GONE);

        return rootView;
    }
}
