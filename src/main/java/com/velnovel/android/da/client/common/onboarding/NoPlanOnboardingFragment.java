/*
 * Offers the single onboarding choice shown when no plan exists: one tappable row whose icon and
 * highlighted title depend on the plan mode, and which reports that mode to the step listener when
 * tapped. newInstance puts the mode into the fragment arguments. onViewCreated reads the mode
 * back, from the arguments on first creation or from the saved-state bundle after re-creation. It
 * then picks the icon and title, builds the caption and wires the click.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public final class NoPlanOnboardingFragment extends BasePCStepFragment
{
    private static String TAG = "PCNoPlanFragment";

    private View          rootView;

    /**
     * The mode goes into the arguments bundle because Android restores fragment arguments when it
     * re-creates a fragment through the no-argument constructor; onViewCreated reads it back under
     * the same key.
     */
    public static NoPlanOnboardingFragment newInstance(PlanModeTypeEnum planFor)
    {
        NoPlanOnboardingFragment noPlanFragment = new NoPlanOnboardingFragment( );
        Bundle args = new Bundle( );
        args.putParcelable(PLAN_MODE_TYPE_ARG, planFor);
        noPlanFragment.setArguments(args);
        return noPlanFragment;
    }

    public NoPlanOnboardingFragment()
    {
        super( );
        // planSettings tags this step as the NoPlan container type for the shared base class.
        planSettings = ContainerType.NoPlan;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The inflated root is kept in a field so onViewCreated can look up its child views.
        rootView = inflater.inflate(R.layout.onboarding_no_plan, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start the mode comes from the arguments set by newInstance. After a restore
        // it is read from the saved-state bundle under the same PLAN_MODE_TYPE_ARG key.
        if (savedInstanceState == null)
        {
            this.planModeType = (PlanModeTypeEnum) getArguments( ).getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else
        {
            this.planModeType = (PlanModeTypeEnum) savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        IcomoonIcon modeIcon = (IcomoonIcon) rootView.findViewById(R.id.plan_type_icon_view);
        CustomTextView modeTextView = (CustomTextView) rootView.findViewById(R.id.text_view);

        // The text view's own current colour is passed for both parts, so the caption and the mode
        // title differ only in typeface, Light against SemiBold.
        int color = modeTextView.getCurrentTextColor( );
        String caption = getResources( ).getString(R.string.OnBoarding_Button_SetPlan_Title);
        String modeTitle;
        Typeface lightFont = FontLoader.getTypeface(getActivity( ), FontWeight.Light);
        Typeface heavyFont = FontLoader.getTypeface(getActivity( ), FontWeight.SemiBold);

        // Only Mobile gets the individual icon and mobile title; every other mode value falls to
        // the roaming title and icon.
        switch (planModeType)
        {
            case Mobile:
                modeTitle = getResources( ).getString(R.string.Title_Mobile_Camel);
                modeIcon.setText(R.string.ic_plan_create_individual);
                break;
            default:
                modeTitle = getResources( ).getString(R.string.Title_Roaming_Camel);
                modeIcon.setText(R.string.ic_plan_create_roaming);
                break;
        }
        modeTextView.setText(UiUtils.buildHighlightedText(caption, modeTitle, color, color, lightFont, heavyFont));

        LinearLayout selectModeContainer = (LinearLayout) rootView.findViewById(com.zendesk.sdk.R.id.container);
        selectModeContainer.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View view)
            {
                // planModeType is read when the tap happens, so the listener receives the mode
                // resolved in onViewCreated.
                stepListener.setPlanMode(planModeType);
            }
        });

        UiUtils.ensureInitialized();
    }
}
