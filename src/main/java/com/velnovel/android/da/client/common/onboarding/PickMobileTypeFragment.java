/*
 * Shows the plan-group choices of a plan configuration step (individual, create shared and join
 * shared) and forwards the user's pick to the step listener. onCreateView inflates the layout,
 * tags each option container with its PlanGroupTypeEnum and reads the change-to-shared flag from
 * the arguments. onViewCreated fills the option texts and attaches one shared click listener that
 * passes the tapped container's tag to stepListener.onPlanGroupClicked. animateToPlanType is the
 * follow-up call. For individual or create-shared it slides the chosen image toward the listener's
 * plan image and reports onPlanGroupSelected when the slide ends; join-shared goes straight to
 * onJoinSharedPlanSelected. setImagesVisible and the inherited animateTransitions flag track
 * whether images are shown and animations allowed.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.data.PlanGroupTypeEnum;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.DataManagerActivityContract;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

/**
 * PlanConfig step.
 */
public final class PickMobileTypeFragment extends BasePCStepFragment {
    /**
     * Each option container carries its PlanGroupTypeEnum as a view tag, which the click listener
     * and animateToPlanType rely on.
     */
    private LinearLayout individualContainer;
    /**
     * Set in onAttach only when the activity implements the contract and left null otherwise.
     */
    private DataManagerActivityContract delegate;
    private LinearLayout sharedContainer;
    /**
     * Read from the arguments in onCreateView and used in onViewCreated to hide the individual
     * option.
     */
    public boolean changeToShared;
    private LinearLayout joinSharedContainer;

    /**
     * Constructor.
     */
    public PickMobileTypeFragment() {
        // Marks this fragment as the PickMobilePlan step of the plan configuration flow.
        planSettings = ContainerType.PickMobilePlan;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout.
        contentView = inflater.inflate(R.layout.onboarding_pick_plan,
                                              container,
                                              false
        );

        LinearLayout root = (LinearLayout) contentView.findViewById(R.id.root);
        // Clipping is turned off so children can draw outside their parent's bounds while the
        // chosen image slides across the screen.
        root.setClipToPadding(false);
        root.setClipChildren(false);

        individualContainer = (LinearLayout) contentView.findViewById(R.id.set_individual_plan_container);
        // The tags set here are cast back to PlanGroupTypeEnum on click, so any other tag value
        // would throw.
        individualContainer.setTag(PlanGroupTypeEnum.Individual);
        sharedContainer = (LinearLayout) contentView.findViewById(R.id.set_shared_plan_container);
        sharedContainer.setTag(PlanGroupTypeEnum.CreateShared);
        joinSharedContainer = (LinearLayout) contentView.findViewById(R.id.join_shared_plan_container);
        joinSharedContainer.setTag(PlanGroupTypeEnum.JoinShared);
        // The flag comes from the original arguments, which are kept across recreation.
        Bundle args = getArguments();
        // getArguments must return a bundle, or this call throws; a missing key reads as false.
        changeToShared = args.getBoolean("ACTIVITY_ARG_IS_CHANGE_TO_SHARED", false);

        // setupStep makes all three containers visible, and the next two lines hide shared and
        // join. After onCreateView only the individual option is visible.
        setupStep();

        sharedContainer.setVisibility(View.INVISIBLE);
        joinSharedContainer.setVisibility(View.INVISIBLE);

        return contentView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the layout's top view to be a LinearLayout. Clipping is turned off
        // here on the fragment's root as well as on the inner root handled in onCreateView.
        LinearLayout root = (LinearLayout) getView();
        root.setClipChildren(false);
        root.setClipToPadding(false);

        if (changeToShared) {
            // Hides the individual option as well as the two containers hidden in onCreateView.
            individualContainer.setVisibility(View.INVISIBLE);
        }

        CustomTextView individualText = (CustomTextView) contentView.findViewById(R.id.set_individual_plan_text_view);
        CustomTextView sharedText = (CustomTextView) contentView.findViewById(R.id.set_shared_plan_text_view);
        CustomTextView joinSharedText = (CustomTextView) contentView.findViewById(R.id.join_shared_plan_text_view);

        // Both option buttons share one title template and differ only in the highlighted prefix
        // passed in.
        setButtonText(individualText, getString(R.string.OnBoarding_SetXIndividual));
        setButtonText(sharedText, getString(R.string.OnBoarding_SetXShared));
        String joinSharedFullText = getResources().getString(R.string.OnBoarding_Shared_JoinPlan);
        String joinSharedSubstring = getResources().getString(R.string.OnBoarding_SubString_Join);
        // The same colour is used for both parts, so the highlighted substring stands out only by
        // typeface: Regular against Light.
        final int rawColor = joinSharedText.getCurrentTextColor();
        joinSharedText.setText(UiUtils.buildHighlightedText(joinSharedFullText,
                                               joinSharedSubstring,
                                               rawColor,
                                               rawColor,
                                               FontLoader.getTypeface(getActivity(), FontWeight.Light),
                                               FontLoader.getTypeface(getActivity(), FontWeight.Regular)
        ));

        // Assign listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Get plan group type...
                PlanGroupTypeEnum pgType = (PlanGroupTypeEnum) view.getTag();

                // The tapped container's tag decides the plan group, so one listener serves all
                // three options.
                stepListener.onPlanGroupClicked(pgType);
            }
        };

        individualContainer.setOnClickListener(listener);
        sharedContainer.setOnClickListener(listener);
        joinSharedContainer.setOnClickListener(listener);

        UiUtils.ensureInitialized();
        UiUtils.ensureInitialized();
        UiUtils.ensureInitialized();
    }

    @Override
    public final void onResume() {
        // Each resume shows all three images again and re-enables animateTransitions.
        super.onResume();
        setImagesVisible(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the contract, the cast fails, the error is logged
            // and delegate stays null.
            delegate = (DataManagerActivityContract) activity;
        }
        catch (ClassCastException e) {
            Log.e("PickMobileTypeFragment",
                         "Activity must implement IPlanConfigurationPickMobileTypeDelegate"
            );
        }
    }

    /**
     * Shows the three plan options.
     */
    private void setupStep() {
        // Makes all three option containers visible; callers may hide some of them afterwards.
        individualContainer.setVisibility(View.VISIBLE);
        sharedContainer.setVisibility(View.VISIBLE);
        joinSharedContainer.setVisibility(View.VISIBLE);
    }

    public final void setImagesVisible(boolean isVisible) {
        // The flag is stored for any value, but false only clears it and leaves the images as they
        // are.
        animateTransitions = isVisible;

        // Ensure images are visible...
        if (isVisible) {
            View individualImage = contentView
                    .findViewById(R.id.set_individual_plan_image_view);
            View sharedImage = contentView
                    .findViewById(R.id.set_shared_plan_image_view);
            View joinSharedImage = contentView
                    .findViewById(R.id.join_shared_plan_image_view);

            // Set visibility.
            individualImage.setVisibility(View.VISIBLE);
            sharedImage.setVisibility(View.VISIBLE);
            joinSharedImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one option label from the shared SetPlan title, with the given prefix rendered in
     * Regular over the Light base text.
     */
    private void setButtonText(CustomTextView textView, String prefix) {
        String baseText = getResources().getString(R.string.OnBoarding_Button_SetPlan_Title);
        final int rawColor = textView.getCurrentTextColor();
        textView.setText(UiUtils.buildHighlightedText(baseText,
                                         prefix,
                                         rawColor,
                                         rawColor,
                                         FontLoader.getTypeface(getActivity(), FontWeight.Light),
                                         FontLoader.getTypeface(getActivity(), FontWeight.Regular)
        ));
    }

    /**
     * Clears the animation flag first, then picks the image and container for the chosen group;
     * Individual and any unlisted value fall to the default branch.
     */
    public final void animateToPlanType(final PlanGroupTypeEnum pgType) {
        // Set images not visible.
        setImagesVisible(false);

        int viewId;
        final Object container;

        switch (pgType) {
            case JoinShared:
                viewId = R.id.join_shared_plan_image_view;
                container = joinSharedContainer;
                break;
            case CreateShared:
                viewId = R.id.set_shared_plan_image_view;
                container = sharedContainer;
                break;
            case Individual:
            default:
                viewId = R.id.set_individual_plan_image_view;
                container = individualContainer;
                break;
        }

        // Join-shared has no image slide; the listener is told at once and nothing else here runs
        // for it.
        if (pgType != PlanGroupTypeEnum.JoinShared) {
            final View imageView = ((LinearLayout)container).findViewById(viewId);
            int rootWidth = contentView.getMeasuredWidth();

            View dstImage = stepListener.getPlanImageView();
            int[] outImagePosition = new int[2];
            imageView.getLocationOnScreen(outImagePosition);

            // The target is horizontally centred on the root: with rootWidth 1080 and a
            // destination width 200, dstX is 540 - 100 = 440. dstY is taken as the destination's
            // measured height.
            int dstX = (rootWidth / 2) - (dstImage.getMeasuredWidth() / 2);
            int dstY = dstImage.getMeasuredHeight();

            // The deltas are target minus current screen position: an image at (100, 600) with a
            // target of (440, 150) gives toX 340 and toY -450.
            float toX = dstX - outImagePosition[0];
            float toY = dstY - outImagePosition[1];

            TranslateAnimation animation = new TranslateAnimation(0f, toX, 0f, toY);
            animation.setDuration(500L);
            // fillAfter keeps the image at its end position until onAnimationEnd clears the
            // animation.
            animation.setFillAfter(true);
            animation.setInterpolator(ACCELERATE_INTERPOLATOR);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Noop.
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                    // Noop.
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // Clearing the animation and then hiding the image leaves no moved copy behind
                    // before the listener moves on to the selected group.
                    imageView.clearAnimation();
                    imageView.setVisibility(View.INVISIBLE);

                    stepListener.onPlanGroupSelected(pgType);
                    animateTransitions = false;
                }
            });

            // Animate to the target position, then continue with the selected plan group.
            imageView.startAnimation(animation);
        }
        else {
            stepListener.onJoinSharedPlanSelected();
        }
    }
}
