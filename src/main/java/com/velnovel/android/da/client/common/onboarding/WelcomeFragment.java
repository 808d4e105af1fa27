/*
 * Runs the first welcome screen: an auto-scrolling intro pager, a terms checkbox with a linked
 * caption, and two action buttons whose row stays collapsed until the box is checked. Heights
 * arrive from two callbacks, the pager's height measurement and a one-shot global layout listener.
 * Whichever of them runs once all the heights are nonzero computes the spacer and pager sizes, and
 * restores the checked layout without animation when the arguments say the terms were already
 * accepted. Checking or unchecking the box animates between the two layouts and reports to the
 * host through ViewRefreshable. The two buttons call refreshView and resetView on that same host.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.velnovel.android.da.client.common.activity.WelcomeActivity;
import com.velnovel.android.da.client.common.adapter.OnboardingPagerAdapter;
import com.velnovel.android.da.client.common.date.WebLinkSpan;
import com.velnovel.android.da.client.common.interfaces.ViewRefreshable;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.client.common.view.MdmCircleViewPagerIndicator;
import com.velnovel.android.da.client.common.view.ScalingViewPager;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.daq.R;

import java.io.IOException;

public final class WelcomeFragment extends BaseFragment2
{
    /**
     * Spacer above the pager; its height centres the pager in the space left over by the bottom
     * container.
     */
    View topSpacer;
    public IcomoonIconButton getStartedButton;
    public CustomTypeFaceButton trackWithoutPlanButton;
    /**
     * Set in onAttach; supplies the assets for the SVGs and the context for the link spans.
     */
    private WelcomeActivity activity;
    CheckBox termsCheckBox;
    View rootView;
    
    private CustomTextView termsTextView;
    private ClickableSpan disclaimerSpan;
    private ClickableSpan privacyPolicySpan;
    private ClickableSpan betaLicenseSpan;
    
    /**
     * Host activity cast in onAttach; it receives the checkbox state and both button actions.
     */
    ViewRefreshable callbacks;
    
    private String[] tagLines;
    
    /**
     * Kept in a field so it can be detached and reattached around setChecked calls made by code.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    LinearLayout bottomContainer;
    LinearLayout buttonContainer;
    ScalingViewPager introPager;
    MdmCircleViewPagerIndicator pagerIndicator;
    /**
     * Spacer height that centres the pager while the button row is collapsed to zero.
     */
    int topSpacerHeight;
    /**
     * Spacer height used while the buttons are shown; it is lower than topSpacerHeight only when
     * spacer plus pager would overlap the expanded bottom container.
     */
    int shiftedTopSpacerHeight;
    /**
     * Read from the arguments; when true, the screen starts in the checked layout once the heights
     * are known.
     */
    boolean termsAccepted;
    /**
     * Pager height while the buttons are shown; it is smaller than pagerHeight only when shrinking
     * the spacer alone cannot remove the overlap.
     */
    int pagerTargetHeight;
    /**
     * Pixel heights recorded by the layout callbacks; zero means not yet known, and the size
     * computation waits until they are nonzero.
     */
    int bottomContainerHeight = 0;
    int buttonContainerHeight = 0;
    int pagerHeight = 0;
    int rootHeight = 0;
    int indicatorHeight = 0;
    
    /**
     * Empty when the argument is missing; a non-empty value changes the start button's label.
     */
    private String sharedPlanPin;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The tag lines feed both the adapter and the indicator's page count, so they are loaded
        // before onCreateView uses them.
        tagLines = getResources().getStringArray(R.array.onboarding_tag_lines);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.welcome_screen, container, false);
        
        getStartedButton = (IcomoonIconButton) rootView.findViewById(R.id.BtnLetsGetStarted);
        trackWithoutPlanButton = (CustomTypeFaceButton) rootView.findViewById(R.id.track_without_plan);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.pp_tou_cb);
        bottomContainer = (LinearLayout) rootView.findViewById(R.id.bottom_container);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.button_container);
        introPager = (ScalingViewPager) rootView.findViewById(R.id.intro_viewpager);
        pagerIndicator = (MdmCircleViewPagerIndicator) rootView.findViewById(R.id.intro_viewpagerindicator);
        topSpacer = rootView.findViewById(R.id.top_spacer);
        
        // Builds the caption with the agreement text, not the review text.
        setTermsText(false);
        
        getStartedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click does nothing until the terms box is checked. The box is then disabled
                // before the host callback runs, and enableButtons in onResume enables it again.
                if (termsCheckBox.isChecked())
                {
                    termsCheckBox.setEnabled(false);
                    callbacks.refreshView();
                }
                
            }
        });
        
        trackWithoutPlanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same gate as the start button, but the host is told through resetView.
                if (termsCheckBox.isChecked())
                {
                    termsCheckBox.setEnabled(false);
                    callbacks.resetView();
                }
                
            }
        });
        
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Every change, including unchecking, reaches the host before the layout animates.
                callbacks.setViewEnabled(isChecked);
                
                if (isChecked)
                {
                    // Checked: grow the button row back to its recorded height and move the spacer
                    // only if a shifted height exists. The pager shrinks to its target and dims to
                    // 0.4 alpha, the indicator fades out and auto-scroll pauses.
                    buttonContainer.startAnimation(createHeightAnimation(buttonContainer, buttonContainerHeight));
                    if (topSpacerHeight != shiftedTopSpacerHeight)
                        topSpacer.startAnimation(createHeightAnimation(topSpacer, shiftedTopSpacerHeight));
                    introPager.startAnimation(createHeightAlphaAnimation(introPager, pagerTargetHeight, .4f));
                    pagerIndicator.animate().alpha(0).setDuration(300);
                    introPager.pauseAutoScroll();
                }
                else
                {
                    // Unchecked: each step is reversed, back to the resting layout.
                    buttonContainer.startAnimation(createHeightAnimation(buttonContainer, 0));
                    if (topSpacerHeight != shiftedTopSpacerHeight)
                        topSpacer.startAnimation(createHeightAnimation(topSpacer, topSpacerHeight));
                    introPager.startAnimation(createHeightAlphaAnimation(introPager, pagerHeight, 1f));
                    pagerIndicator.animate().alpha(1).setDuration(300);
                    introPager.resumeAutoScroll();
                }
                // Swiping between pages is allowed only while the terms are unchecked.
                introPager.setPagingEnabled(!isChecked);
            }
        };
        
        termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        
        // The pager stays invisible until it reports a nonzero height; the listener ignores a zero
        // height.
        introPager.setVisibility(View.INVISIBLE);
        introPager.setOnMeasureListener(new ScalingViewPager.OnHeightMeasuredListener()
        {
            @Override
            public void onHeightMeasured(int height)
            {
                if (height != 0)
                {
                    // Sizes can be computed here only if the global layout listener below has
                    // already recorded the root and bottom heights. If it has not, that listener
                    // does the computation when it runs.
                    pagerHeight = height;
                    introPager.setVisibility(View.VISIBLE);
                    if (bottomContainerHeight > 0 && rootHeight > 0 && pagerHeight > 0)
                    {
                        // Centres the pager above the bottom container minus its collapsed button
                        // row. Example: root 1000, pager 500, bottom 400 and buttons 150 give
                        // (1000 - 500 - 250) / 2 = 125.
                        topSpacerHeight = (rootHeight - pagerHeight - (bottomContainerHeight - buttonContainerHeight)) / 2;
                        shiftedTopSpacerHeight = topSpacerHeight;
                        pagerTargetHeight = pagerHeight;
                        // Tests whether spacer plus pager overlap the bottom container at full
                        // height. In the example, 125 + 500 = 625 > 1000 - 400 = 600, so
                        // amountToShift is 25 and the shifted spacer becomes 100.
                        if (topSpacerHeight + pagerHeight > rootHeight - bottomContainerHeight)
                        {
                            int amountToShift = topSpacerHeight + pagerHeight - (rootHeight - bottomContainerHeight);
                            
                            if (topSpacerHeight >= amountToShift) // only top space is updated
                                shiftedTopSpacerHeight -= amountToShift;
                            else
                            // top space is minimized, and image is resized
                            {
                                // Example: root 1000, pager 700, bottom 400 and buttons 300 give a
                                // spacer of 100 and a shift of 200. The spacer drops to 0 and the
                                // pager target to 700 - 100 = 600.
                                shiftedTopSpacerHeight = 0;
                                int pagerOffset = amountToShift - topSpacerHeight;
                                pagerTargetHeight -= pagerOffset;
                            }
                        }
                        // The resting layout always uses the unshifted spacer.
                        topSpacer.getLayoutParams().height = topSpacerHeight;
                        // Applies the accepted layout directly, without animation.
                        if (termsAccepted)
                        {
                            if (termsAccepted)
                            {
                                buttonContainer.getLayoutParams().height = buttonContainerHeight;
                                if (topSpacerHeight != shiftedTopSpacerHeight)
                                    topSpacer.getLayoutParams().height = shiftedTopSpacerHeight;
                                introPager.setAlpha(.4f);
                                introPager.getLayoutParams().height = pagerTargetHeight;
                                pagerIndicator.setAlpha(0f);
                                introPager.pauseAutoScroll();
                            }
                            else
                            {
                                buttonContainer.getLayoutParams().height = 0;
                                if (topSpacerHeight != shiftedTopSpacerHeight)
                                    topSpacer.getLayoutParams().height = topSpacerHeight;
                                introPager.setAlpha(1f);
                                introPager.getLayoutParams().height = pagerHeight;
                                pagerIndicator.setAlpha(1f);
                                introPager.resumeAutoScroll();
                            }
                            introPager.setPagingEnabled(!termsAccepted);
                            // The listener is removed around setChecked so that restoring the
                            // state neither animates nor calls setViewEnabled. It is then
                            // reattached for the user's own taps.
                            termsCheckBox.setOnCheckedChangeListener(null);
                            termsCheckBox.setChecked(termsAccepted);
                            termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                        }
                    }
                    // The listener runs once: it unregisters itself and fixes the pager at an
                    // explicit height instead of scaling it to its content.
                    introPager.setOnMeasureListener(null);
                    introPager.setScaleToContentSize(false);
                    // pagerTargetHeight is still 0 when the other heights were not yet known, so
                    // the measured height is used in that case.
                    introPager.getLayoutParams().height = termsAccepted && pagerTargetHeight > 0 ? pagerTargetHeight : pagerHeight;
                }
            }
        });
        // The bottom container stays hidden until its height has been recorded.
        bottomContainer.setVisibility(View.INVISIBLE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // Runs once, after the first layout: it records the heights, reveals the bottom
                // container and removes itself.
                final ViewTreeObserver observer = rootView.getViewTreeObserver();
                indicatorHeight = pagerIndicator.getHeight();
                bottomContainerHeight = bottomContainer.getHeight();
                buttonContainerHeight = buttonContainer.getHeight();
                // The button row's full height is saved first, then its layout height is set to 0
                // so it starts collapsed. The checkbox animation grows it back to
                // buttonContainerHeight.
                buttonContainer.getLayoutParams().height = 0;
                rootHeight = rootView.getHeight();
                bottomContainer.setVisibility(View.VISIBLE);
                // removeOnGlobalLayoutListener exists only from API 16; older versions have just
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16)
                {
                    observer.removeGlobalOnLayoutListener(this);
                }
                else
                {
                    observer.removeOnGlobalLayoutListener(this);
                }
                // Same computation as in the pager listener; it runs here only if the pager has
                // already measured a nonzero height.
                if (bottomContainerHeight > 0 && rootHeight > 0 && pagerHeight > 0)
                {
                    topSpacerHeight = (rootHeight - pagerHeight - (bottomContainerHeight - buttonContainerHeight)) / 2;
                    shiftedTopSpacerHeight = topSpacerHeight;
                    pagerTargetHeight = pagerHeight;
                    if (topSpacerHeight + pagerHeight > rootHeight - bottomContainerHeight)
                    {
                        int amountToShift = topSpacerHeight + pagerHeight - (rootHeight - bottomContainerHeight);
                        
                        if (topSpacerHeight >= amountToShift) // only top space is updated
                            shiftedTopSpacerHeight -= amountToShift;
                        else
                        // top space is minimized, and image is resized
                        {
                            shiftedTopSpacerHeight = 0;
                            int pagerOffset = amountToShift - topSpacerHeight;
                            pagerTargetHeight -= pagerOffset;
                        }
                    }
                    topSpacer.getLayoutParams().height = topSpacerHeight;
                    if (termsAccepted)
                    {
                        if (termsAccepted)
                        {
                            buttonContainer.getLayoutParams().height = buttonContainerHeight;
                            if (topSpacerHeight != shiftedTopSpacerHeight)
                                topSpacer.getLayoutParams().height = shiftedTopSpacerHeight;
                            introPager.setAlpha(.4f);
                            introPager.getLayoutParams().height = pagerTargetHeight;
                            pagerIndicator.setAlpha(0f);
                            introPager.pauseAutoScroll();
                        }
                        else
                        {
                            buttonContainer.getLayoutParams().height = 0;
                            if (topSpacerHeight != shiftedTopSpacerHeight)
                                topSpacer.getLayoutParams().height = topSpacerHeight;
                            introPager.setAlpha(1f);
                            introPager.getLayoutParams().height = pagerHeight;
                            pagerIndicator.setAlpha(1f);
                            introPager.resumeAutoScroll();
                        }
                        introPager.setPagingEnabled(!termsAccepted);
                        termsCheckBox.setOnCheckedChangeListener(null);
                        termsCheckBox.setChecked(termsAccepted);
                        termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            }
        });
        
        final OnboardingPagerAdapter mSvgAdapter;
        
        if ("chinaProduction".startsWith("china"))
        {
            mSvgAdapter = new OnboardingPagerAdapter(getActivity().getBaseContext(), tagLines, tagLines.length);
        }
        else
        
        {
            mSvgAdapter = createAdapter();
        }
        
        introPager.setAdapter(mSvgAdapter);
        
        pagerIndicator.setViewPager(introPager);
        pagerIndicator.setUniquePages(tagLines.length);
        
        introPager.setOffscreenPageLimit(2);
        introPager.setScrollDurationFactor(4.0);
        introPager.setInterval(5000L);
        
        introPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch pauses auto-scroll. Returning false leaves the event to the pager, so
                // the swipe itself still works.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    introPager.pauseAutoScroll();
                }
                return false;
            }
        });
        
        introPager.startAutoScroll();
        
        // Read the shared plan PIN and the accepted-terms flag from the arguments
        final Bundle args = getArguments();
        // The layout callbacks read termsAccepted only when they fire after layout, so setting it
        // at the end of onCreateView is early enough.
        if (args != null)
        {
            // A missing PIN defaults to empty and a missing flag to false.
            sharedPlanPin = args.getString("ARG_SHARED_PLAN_PIN", "");
            termsAccepted = args.getBoolean("SENT_ACCEPTED_TERMS_OF_USE", false);
        }
        
        new StringBuilder("mSharedPlanPin: ").append(sharedPlanPin);
        // A non-empty PIN labels the start button with the join-shared-plan string; otherwise it
        // gets the set-mobile-plan string.
        getStartedButton.setText(!TextUtils.isEmpty(sharedPlanPin) ? getResources().getString(R.string.Notification_JoinSharePlanTitle) : getResources().getString(R.string.OnBoarding_SetMobilePlan));
        return rootView;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // This decision uses the checkbox at destroy time, not the termsAccepted argument. commit
        // writes synchronously, before the value is synced through WelcomeActivity.
        if (!termsCheckBox.isChecked())
        {
            // The terms were not accepted: clear the onboarding-complete flag
            // locally and in the synced preferences.
            getActivity().getSharedPreferences("mdm_preferences", 0).edit().remove("ONBOARDING_COMPLETE").commit();
            ((WelcomeActivity) getActivity()).syncUpdatePreference("ONBOARDING_COMPLETE", "0");
        }
    }
    
    private OnboardingPagerAdapter createAdapter()
    {
        // Loads each named SVG asset and sets its document size from the welcome graphic
        // dimensions. A parse or IO failure is logged and ends the loop, leaving the later entries
        // null.
        final String[] graphicNames = getResources().getStringArray(R.array.onboarding_svg_sources);
        SVG[] svgs = new SVG[graphicNames.length];
        try
        {
            for (int i = 0; i < svgs.length; i++)
            {
                // Uses the activity field, so the fragment must already be attached.
                SVG svg = SVG.getFromAsset(activity.getAssets(), graphicNames[i]);
                svg.setDocumentWidth(getResources().getDimension(R.dimen.welcome_graphic_width));
                svg.setDocumentHeight(getResources().getDimension(R.dimen.welcome_graphic_height));
                svgs[i] = svg;
            }
        }
        catch (SVGParseException e)
        {
            Logger.error("WelcomeFragment", "Error while parsing svg", e);
        }
        catch (IOException e)
        {
            Logger.error("WelcomeFragment", "Error while parsing svg", e);
        }
        
        return new OnboardingPagerAdapter(getActivity().getBaseContext(), tagLines, tagLines.length);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Enables again the controls that a button click disabled, then restarts the auto-scroll
        // that onPause paused.
        enableButtons();
        
        introPager.startAutoScroll();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        introPager.pauseAutoScroll();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // This cast is outside the try, so a host that is not a WelcomeActivity throws here.
        this.activity = (WelcomeActivity) activity;
        try
        {
            callbacks = (ViewRefreshable) activity;
        }
        catch (ClassCastException e)
        {
        }
    }
    
    @SuppressLint("NewApi")
    public void enableButtons()
    {
        getStartedButton.setEnabled(true);
        trackWithoutPlanButton.setEnabled(true);
        termsCheckBox.setEnabled(true);
    }
    
    public void setTermsText(boolean isRevieingTerms)
    {
        // rootView must already be inflated, as it is when onCreateView calls this. The chosen
        // caption is formatted with the terms and privacy link texts, then the first occurrence of
        // each text is made clickable.
        termsTextView = (CustomTextView) rootView.findViewById(R.id.termsOfUse);
        final String termsOfUse = getResources().getString(R.string.TermsOfUse);
        final String privacyNotice = getResources().getString(R.string.PrivacyPolicy);
        final String termsText = String.format(isRevieingTerms ? getResources().getString(R.string.WelcomeFlow_Caption_ReviewTermsAndPrivacy) : getResources().getString(R.string.WelcomeFlow_Caption_IAgreeToTerms), termsOfUse, privacyNotice);
        
        final SpannableString ss = new SpannableString(termsText);
        // The beta licence phrase is searched as literal text and is linked only when the caption
        // contains it.
        final int disclaimerIndex = termsText.indexOf("beta-user license agreement");
        final int disclaimerLen = "beta-user license agreement".length();
        final int termsIndex = termsText.indexOf(termsOfUse);
        final int termsLen = termsOfUse.length();
        final int privacyIndex = termsText.indexOf(privacyNotice);
        final int privacyLen = privacyNotice.length();
        
        if (disclaimerIndex >= 0)
        {
            // Each span is created once per fragment and reused on later calls.
            if (betaLicenseSpan == null)
            {
                betaLicenseSpan = new WebLinkSpan(activity, "file:///android_asset/beta-license.html");
            }
            ss.setSpan(betaLicenseSpan, disclaimerIndex, disclaimerIndex + disclaimerLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        if (privacyPolicySpan == null)
        {
            privacyPolicySpan = new WebLinkSpan(activity, "http://www.app-site.example/privacy-policy/");
        }
        // Both captions must contain the privacy and terms texts; a missing one gives index -1,
        // which setSpan rejects.
        ss.setSpan(privacyPolicySpan, privacyIndex, privacyIndex + privacyLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        if (disclaimerSpan == null)
        {
            disclaimerSpan = new WebLinkSpan(activity, "http://www.app-site.example/disclaimer/");
        }
        // The terms-of-use text is linked through disclaimerSpan.
        ss.setSpan(disclaimerSpan, termsIndex, termsIndex + termsLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        // ClickableSpan receives clicks only when LinkMovementMethod is set on the text view.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(ss);
    }
    
    /**
     * Builds a 300 ms animation that moves a view's layout height and alpha linearly, from their
     * values at creation time to the targets. Example: from 500 px at alpha 1 to 400 px at 0.4, at
     * interpolatedTime 0.5 the view is 450 px at 0.7.
     */
    final Animation createHeightAlphaAnimation(final View view, final int finalHeight, final float fFinalAlpha)
    {
        final int startingHeight = view.getHeight();
        final int heightDiff = finalHeight - startingHeight;
        final float startingAlpha = view.getAlpha();
        final float fAlphaDiff = fFinalAlpha - startingAlpha;
        
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                super.applyTransformation(interpolatedTime, t);
                
                view.setAlpha(startingAlpha + fAlphaDiff * interpolatedTime);
                // Height is changed through the layout params, so requestLayout is needed on every
                // frame; the int cast truncates fractions.
                view.getLayoutParams().height = (int) (startingHeight + heightDiff * interpolatedTime);
                view.requestLayout();
            }
            
            @Override
            public boolean willChangeBounds()
            {
                // Declares that the animation changes the view's bounds.
                return true;
            }
        };
        
        a.setDuration(300);
        return a;
    }
    
    /**
     * Height-only variant. The start height is read when the animation is built, so a call during
     * a running animation starts from the current intermediate height.
     */
    final Animation createHeightAnimation(final View view, final int finalHeight)
    {
        final int startingHeight = view.getHeight();
        final int heightDiff = finalHeight - startingHeight;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                super.applyTransformation(interpolatedTime, t);
                
                view.getLayoutParams().height = (int) (startingHeight + heightDiff * interpolatedTime);
                view.requestLayout();
            }
            
            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        
        a.setDuration(300);
        return a;
    }
}
