package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.interfaces.AlertRuleView;
import com.velnovel.android.daq.R;

/**
 * Base of the alarm screens' fragments: a vertical list layout whose rows the subclass builds from
 * the host's alert rules.
 */
public class BaseFragment extends BaseFragment2
{
    protected View m_RootView;

    /**
     * The host, which holds the plan's alert rules. An unchecked cast: a host that is not an
     * AlertRuleView throws ClassCastException on attach.
     */
    protected AlertRuleView m_PlanSettings;

    protected Context context;
    protected Context appContext;
    protected LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        m_PlanSettings = (AlertRuleView) activity;
        context = activity;
        appContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // Hidden until the subclass has filled it.
        m_RootView = inflater.inflate(R.layout.linear_layout_vertical, container, false);
        m_RootView.setVisibility(View.INVISIBLE);
        return m_RootView;
    }
}
