/*
 * Hosts the scrolling onboarding layout: onCreateView inflates and keeps its root, onViewCreated
 * hands the step listener to the mobile data container, and the public helpers find the scroll
 * view and show or hide the no-plans area. The helpers read scrollRoot, so they work only after
 * onCreateView.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.view.OnBoardingMobileLinearLayout;
import com.velnovel.android.daq.R;

public final class OnBoardingScrollFragment extends BasePCStepFragment
{

    private View scrollRoot;

    public OnBoardingScrollFragment()
    {
        planSettings = ContainerType.Container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        scrollRoot = inflater.inflate(R.layout.onboarding_scroll, container, false);
        return scrollRoot;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final OnBoardingMobileLinearLayout mobileContainer = (OnBoardingMobileLinearLayout) scrollRoot
                .findViewById(R.id.mobile_data_container);

        // The container reports to the same step listener as this fragment.
        mobileContainer.setInterface(this.stepListener);
    }


    public ScrollView getScrollView()
    {
        // Looked up on every call rather than cached in a field.
        return (ScrollView) scrollRoot.findViewById(R.id.scroll_view);
    }

    public void setNoPlansVisible(boolean visible)
    {
        LinearLayout noPlansContainer = (LinearLayout) scrollRoot.findViewById(R.id.no_plans_container);
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        if (visible)
        {
            noPlansContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            noPlansContainer.setVisibility(View.GONE);
        }
    }
}
