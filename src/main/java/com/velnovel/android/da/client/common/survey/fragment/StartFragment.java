/*
 * Opening screen of the survey, which lets the user start it or skip it. A boolean argument
 * decides whether the skip button shows. The headline, description and start button texts are
 * picked from resource ids according to numbers in the remote config. Both buttons act through the
 * host SurveyActivity: start tracks an event and opens the first question, while skip records the
 * survey as presented, tracks an event and finishes onboarding. The button handlers do nothing
 * unless the host is a SurveyActivity.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.daq.R;

public final class StartFragment extends Fragment {

    private SurveyActivity surveyActivity;

    /**
     * Defaults to true, so the skip button shows when no argument is given.
     */
    private boolean showSkipButton = true;

    /**
     * The flag is stored under the argument key that onCreate reads back, so it survives
     * recreation of the fragment.
     */
    public static StartFragment newInstance(final boolean showSkipButton) {

        final Bundle arguments = new Bundle();
        arguments.putBoolean("survey.show.no.thanks", showSkipButton);

        final StartFragment fragment = new StartFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_start, container, false);        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host is only logged; surveyActivity then stays null and both buttons do
        // nothing.
        if (activity instanceof SurveyActivity) {
            surveyActivity = (SurveyActivity)activity;
        } else {
            Logger.error("StartFragment", "surveyActivity expected");
        }
    }    
    
    @Override
    public void onDetach() {
        super.onDetach();
        surveyActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("survey.show.no.thanks")) {
            showSkipButton = arguments.getBoolean("survey.show.no.thanks");
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The headline id comes from another package's R class, so the start layout must contain a
        // view with that id.
        final TextView headline = (TextView) view.findViewById(com.zendesk.sdk.R.id.title);
        final TextView explanation = (TextView) view.findViewById(R.id.explanation_description);
        final CustomTypeFaceButton btnSurvey = (CustomTypeFaceButton) view.findViewById(R.id.do_survey);
        final CustomTypeFaceButton btnSkip = (CustomTypeFaceButton) view.findViewById(R.id.skip_survey);

        // GONE also removes the button from the layout, not just from sight.
        if(!showSkipButton) {
            btnSkip.setVisibility(View.GONE);
        }

        int titleId = R.string.Onboarding_Caption_HelpUsImprove;
        // Config value 1 or 2 selects a title; any other value keeps the default, which is the
        // same string as case 1.
        switch(RemoteConfigLoader.getRemoteConfig().getStartSurveyTitleID()) {
            case 1: // Help us improve
                titleId = R.string.Onboarding_Caption_HelpUsImprove;
                break;
            case 2:
                titleId = R.string.Onboarding_Caption_HelpUsImprove_Question;
                break;
        }
        headline.setText(getString(titleId));

        int stringId = R.string.Survey_StartPage_Text;
        // Values 1 to 3 select a description; for example, 3 gives the second alternative text,
        // and anything else, such as 0, keeps the standard text.
        switch(RemoteConfigLoader.getRemoteConfig().getStartSurveyDescriptionID()) {
            case 1:
                stringId = R.string.Survey_StartPage_Text;
                break;
            case 2:
                stringId = R.string.Survey_StartPage_Text_Alternative1;
                break;
            case 3:
                stringId = R.string.Survey_StartPage_Text_Alternative2;
                break;
        }

        explanation.setText(getString(stringId));

        int nextButtonTitleId = R.string.Continue;
        // 1 keeps Continue and 2 selects the alternative wording; any other value falls back to
        // Continue.
        switch(RemoteConfigLoader.getRemoteConfig().getStartSurveyButtonTextID()) {
            case 1:
                nextButtonTitleId = R.string.Continue;
                break;
            case 2:
                nextButtonTitleId = R.string.SureIWIllHelp;
                break;
        }

        btnSurvey.setText(getString(nextButtonTitleId));

        btnSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surveyActivity != null) {
                    // The start event is tracked before the first question is shown.
                    surveyActivity.trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_START);
                    surveyActivity.showFirstQuestion();
                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surveyActivity != null) {
                    // The presented flag is saved before onboarding finishes, so skipping also
                    // marks the survey as shown.
                    surveyActivity.syncUpdatePreference("on_boarding_survey_presented", "true");
                    surveyActivity.trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_SKIP);
                    surveyActivity.finishOnboarding();
                }
            }
        });


    }
}
