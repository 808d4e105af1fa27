/*
 * Inflates the zero-rate app screen with its list view themed and hidden. onAttach requires the
 * host to be a CheckBoxListProvider, and ZeroRateItemClickListener uses that provider when a row
 * is clicked.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnovel.android.da.client.common.adapter.AppCheckboxAdapter;
import com.velnovel.android.da.client.common.interfaces.CheckBoxListProvider;
import com.velnovel.android.daq.R;

public final class ZeroRateAppFragment extends BaseFragment2
{
    public AppCheckboxAdapter adapter;
    public ListView listView;
    
    private Context context;
    private LayoutInflater inflater;
    private View fragmentView;
    public CheckBoxListProvider callbacks;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Unchecked cast: a host that is not a CheckBoxListProvider throws ClassCastException
        // here.
        callbacks = (CheckBoxListProvider) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        this.inflater = inflater;
        fragmentView = this.inflater.inflate(R.layout.zero_rate_app, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.list_view);
        // The cache colour hint comes from the theme's activity_background attribute.
        listView.setCacheColorHint(resolveThemeAttribute(R.attr.activity_background));
        // The list starts GONE; nothing in this class makes it visible.
        listView.setVisibility(View.GONE);
        return fragmentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
    }
}
