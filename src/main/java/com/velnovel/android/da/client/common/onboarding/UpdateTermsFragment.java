/*
 * Shows a notice that the terms were updated, with tappable links over the terms-of-use and
 * privacy-policy titles, a checkbox and a continue button. onAttach must run first: it stores the
 * host as UpdateTermsActivity, which serves as the context for the image and link spans, and also
 * as the Cancellable callback when the host implements it. onCreateView builds the views and
 * links. onViewCreated wires up the button and checkbox and prebuilds the shake animation, which
 * the button replays while the box is unchecked.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caverock.androidsvg.SVGImageView;
import com.velnovel.android.da.client.common.activity.UpdateTermsActivity;
import com.velnovel.android.da.client.common.date.DisplayUtils;
import com.velnovel.android.da.client.common.date.WebLinkSpan;
import com.velnovel.android.da.client.common.interfaces.Cancellable;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.daq.R;

public final class UpdateTermsFragment extends BaseFragment2
{
    /**
     * Link spans survive view recreation and are created only on first use.
     */
    private ClickableSpan disclaimerSpan;
    private ClickableSpan privacyPolicySpan;
    private View rootView;
    private UpdateTermsActivity updateTermsActivity;
    /**
     * Built at the end of onViewCreated and replayed by the continue button.
     */
    AnimatorSet animatorSet;
    public CheckBox termsCheckBox;
    public CustomTypeFaceButton continueButton;
    /**
     * Null when the host does not implement Cancellable; a tap on continue then does nothing even
     * with the box checked.
     */
    Cancellable termsCallback;
    private CustomTextView termsOfUseText;
    View termsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.update_terms, container, false);

        this.continueButton = (CustomTypeFaceButton)this.rootView.findViewById(R.id.button_continue);
        this.termsCheckBox = (CheckBox)this.rootView.findViewById(R.id.pp_tou_cb);
        termsContainer = rootView.findViewById(R.id.terms_container);

        this.termsOfUseText = (CustomTextView)this.rootView.findViewById(R.id.termsOfUse);
        // The app image is created in code and inserted first in the top container.
        final SVGImageView appImage = new SVGImageView(updateTermsActivity);
        appImage.setImageAsset(getString(R.string.Svg_AppImage));
        ((ViewGroup)this.rootView.findViewById(R.id.top_container)).addView(appImage, 0);
        final String termsTextString = getResources().getString(R.string.TermsOfUse);
        final String disclaimerTextString = getResources().getString(R.string.PrivacyPolicy);
        final String message = String.format(getString(R.string.UpdateTos_RecentUpdatePleaseReview), termsTextString, disclaimerTextString);
        final SpannableString sStr = new SpannableString(message);
        // indexOf finds the first occurrence of each title in the formatted message, and each span
        // covers exactly that title's length.
        final int termsIndex = message.indexOf(termsTextString);
        final int privacyIndex = message.indexOf(disclaimerTextString);

        if (this.privacyPolicySpan == null) {
            this.privacyPolicySpan = new WebLinkSpan(updateTermsActivity, "http://www.terms.example/privacy-policy/");
        }
        sStr.setSpan(this.privacyPolicySpan, (int)privacyIndex, (int)(privacyIndex + disclaimerTextString.length()), (int)17);
        if (this.disclaimerSpan == null) {
            this.disclaimerSpan = new WebLinkSpan(updateTermsActivity, "http://www.terms.example/disclaimer/");
        }
        // The disclaimer span is laid over the terms-of-use title range, while the privacy span
        // covers the privacy-policy title.
        sStr.setSpan(this.disclaimerSpan, (int)termsIndex, (int)(termsIndex + termsTextString.length()), (int)17);

        // LinkMovementMethod lets the clickable spans receive taps inside the text view.
        this.termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsOfUseText.setText(sStr);

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Acceptance requires the box to be checked. Otherwise the shake is cancelled and
                // restarted, so repeated taps replay it from the first step instead of
                // overlapping.
                if (UpdateTermsFragment.this.termsCheckBox.isChecked())
                {
                    if (termsCallback != null)
                    {
                        termsCallback.onTermsAccepted();
                    }
                } else {
                    UpdateTermsFragment.this.animatorSet.cancel();
                    UpdateTermsFragment.this.termsContainer.clearAnimation();
                    UpdateTermsFragment.this.animatorSet.start();
                }
            }
        });
        this.termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
            {
                if (isChecked)
                {
                    // Alpha is the only change made here: full opacity when checked, 20% when
                    // unchecked, over 150 ms.
                    UpdateTermsFragment.this.continueButton.animate().alpha(1.0f).setInterpolator(new DecelerateInterpolator(1.0f)).setDuration(150);
                }
                else
                {
                    UpdateTermsFragment.this.continueButton.animate().alpha(0.2f).setInterpolator(new DecelerateInterpolator(1.0f)).setDuration(150);
                }
            }
        });
        // Build a damped left/right shake of the terms container, played when continuing without accepting
        final View v = this.termsContainer;
        final TimeInterpolator timeInterpolator = new AccelerateDecelerateInterpolator();
        final int shakeAmplitude = 2;
        final int shakeSampleFrequency = 5;
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator[] objectAnimators = new ObjectAnimator[(shakeSampleFrequency + 1)];
        final int dipIntervalPx = DisplayUtils.dpToPx(resources, 20);
        float lastDelta = 0.0f;
        float funcStep;
        float maxShakeDepth;
        for (int i = 0; i <= shakeSampleFrequency; i++)
        {
            lastDelta = 0.0f;
            if (i < shakeSampleFrequency)
            {
                // Six 50 ms steps play back to back, 300 ms in all. Step i moves to dip*(1 -
                // sin(pi*i/10)), with the sign alternating, and the last step returns to 0. With
                // dip = 20 dp, the targets are about 20, -13.8, 8.2, -3.8, 1.0 and 0 dp.
                funcStep = ((float)i / (float)shakeSampleFrequency) / shakeAmplitude;
                maxShakeDepth = (float)dipIntervalPx * (float)(1.0 - Math.sin(3.141592653589793 * funcStep));
                if (i % 2 != 0)
                {
                    maxShakeDepth = -maxShakeDepth;
                }
                lastDelta = maxShakeDepth;
            }
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{lastDelta});
            objectAnimator.setDuration(50);
            objectAnimator.setInterpolator(timeInterpolator);
            objectAnimators[i] = objectAnimator;
            if (i > 0)
            {
                // Chaining each animator after the previous one makes the set play the steps
                // strictly in order.
                set.play(objectAnimators[i - 1]).before(objectAnimators[i]);
            }
        }
        this.animatorSet = set;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // This cast throws if the host is not an UpdateTermsActivity. The callback cast below is
        // optional: if it fails, termsCallback is left unset.
        this.updateTermsActivity = (UpdateTermsActivity)activity;
        try
        {
            this.termsCallback = (Cancellable)activity;
        } catch (final ClassCastException localClassCastException)
        {
        }
    }
}
