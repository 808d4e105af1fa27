package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.AboutActivity;
import com.velnovel.android.da.client.common.activity.FeedbackActivity;
import com.velnovel.android.da.client.common.date.AppHelper;
import com.velnovel.android.da.client.common.date.WebLinkSpan;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.daq.R;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Calendar;

/**
 * Simple fragment with an about layout.
 */
public final class AboutFragment extends BaseFragment2 {
    /**
     * Assigned in onCreateView and read back in onViewCreated to find the child views.
     */
    public View rootView;
    public TextView buildText;
    public Resources resources2;

    private IcomoonIconButton feedbackButton;
    private TextView versionText;
    private TextView footerText;

    private ClickableSpan privacyLinkSpan;
    /**
     * Default text that stays in place only until onViewCreated replaces it with the package
     * version or the fallback.
     */
    private String versionName = "Unknown Version";
    /**
     * Set in onAttach, so it is non-null by the time onViewCreated builds the link span.
     */
    private AboutActivity aboutActivity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout.
        rootView = inflater.inflate(R.layout.about,
                                           container,
                                           false
        );

        // Start with the content invisible.
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // View lookups below go through rootView, so onCreateView must already have assigned it.
        super.onViewCreated(view, savedInstanceState);
        // Use resources.
        resources2 = getResources();

        // Grab relevant view references.
        feedbackButton = (IcomoonIconButton) rootView.findViewById(R.id.send_us_feedback);
        versionText = (TextView) rootView.findViewById(R.id.version_text);
        buildText = (TextView) rootView.findViewById(R.id.build_text);
        footerText = (TextView) rootView.findViewById(R.id.footer_text);

        // Add current year to the copyright label.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Update copyright year.
        footerText.setText(String.format(resources2.getString(R.string.CopyrightYear), String.valueOf(year)));

        // Get the app's version name from the manifest...
        try {
            // Reads versionName from this app's own package info. NameNotFoundException is checked
            // by the API, which is why the catch is needed.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fixed fallback shown when the package lookup fails.
            versionName = "4.0.0";
        }

        // Update version label.
        versionText.setText(String.format(resources2.getString(R.string.VersionCaption), versionName));

        // Update build label.
        buildText.setText(String.format(resources2.getString(R.string.BuildIdentifier), ""));

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen on each click, so the SDK's state at tap time decides which
                // feedback path runs.
                if (ZendeskConfig.INSTANCE.isInitialized()) {
                    Intent requestActivity = new Intent(getActivity()
                                                                .getBaseContext(), FeedbackActivity.class);
                    startActivity(requestActivity);
                }
                else {
                    AppHelper.sendFeedback(v.getContext());
                }
            }
        });

        // Get privacy text view reference.
        CustomTextView privacyText = (CustomTextView) rootView.findViewById(R.id.privacy_policy);

        // Privacy label.
        String privacyLabel = getResources().getString(R.string.PrivacyPolicy);

        // Show external link format...
        String formatString = String.format(resources2.getString(R.string.LinkToExternalSite), privacyLabel);

        // Get index of label to highlight.
        int index = formatString.indexOf(privacyLabel);

        // Create string to highlight.
        SpannableString privacyHighlight = new SpannableString(formatString);

        // Get / create ClickableSpan.
        if (privacyLinkSpan == null) {
            // The span is created once per fragment instance and reused if the view is rebuilt. It
            // covers the label's range in the formatted string: a label found at index 10 with
            // length 14 spans 10 to 24. This relies on the format containing the label text.
            privacyLinkSpan = new WebLinkSpan(aboutActivity, "http://www.appsite.example/privacy-policy/");
        }

        // Set span on substring.
        privacyHighlight.setSpan(privacyLinkSpan, index, index + privacyLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Enable link.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting LinkMovementMethod lets taps on the text reach the ClickableSpan, which
        // otherwise would not respond.
        privacyText.setText(privacyHighlight);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than AboutActivity throws ClassCastException here.
        aboutActivity = (AboutActivity) activity;
    }
}
