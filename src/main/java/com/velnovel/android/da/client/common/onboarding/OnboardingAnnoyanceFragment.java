/*
 * Inflates the onboarding annoyance layout as one step built on BasePCStepFragment and gives
 * callers its ping carrier frame. The constructor sets planSettings to the container type.
 * getPingCarrierFrame only works after onCreateView has run, because it searches the view stored
 * there.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.daq.R;

public final class OnboardingAnnoyanceFragment extends BasePCStepFragment
{
    private View annoyanceView;

    public OnboardingAnnoyanceFragment()
    {
        // Always use the container settings
        planSettings = ContainerType.Container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        annoyanceView = inflater.inflate(R.layout.onboarding_annoyance, container, false);
        return annoyanceView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * @return the ping carrier frame of the inflated view
     */
    public LinearLayout getPingCarrierFrame()
    {
        // The cast requires the frame to be a LinearLayout; findViewById returns null if the id is
        // not in this layout.
        return (LinearLayout) annoyanceView.findViewById(R.id.ping_carrier_frame);
    }
}
