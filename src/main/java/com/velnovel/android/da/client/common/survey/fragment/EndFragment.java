/*
 * Closing screen of the survey. It shows an optional custom body text and an SVG image, and its
 * close button asks the host SurveyActivity to finish onboarding. The text travels through
 * fragment arguments and is read in onCreate. The activity reference is set in onAttach and
 * cleared in onDetach, so the click handler acts only while the fragment is attached.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.daq.R;

import java.io.IOException;

public final class EndFragment extends Fragment {

    private SurveyActivity surveyActivity;
    private String bodyText;

    /**
     * Without arguments the body text stays null and the layout's own text is shown.
     */
    public static EndFragment newInstance() {
        return new EndFragment();
    }

    public static EndFragment newInstance(final String bodyText) {

        EndFragment fragment = new EndFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("body_text", bodyText);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the text from the arguments means it comes back when the system recreates the
        // fragment, since arguments are kept across recreation.
        if (getArguments() != null && getArguments().containsKey("body_text")) {
            bodyText = getArguments().getString("body_text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // finish onboarding when the user clicks the close button
        view.findViewById(R.id.close_survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surveyActivity != null) {
                    surveyActivity.finishOnboarding();
                }
            }
        });

        // set custom confirmation text
        if (bodyText != null) {
            ((TextView) view.findViewById(R.id.text_body)).setText(bodyText);
        }


        try {
            // The image is built in code: an SVG asset whose file name comes from a string
            // resource is parsed and added to the container, filling its width and height. A parse
            // or read failure is only logged, and the screen is then shown without the image.
            final ViewGroup svgImageContainer = (ViewGroup) view.findViewById(R.id.iv_questionnaire_image);
            final SVGImageView svgImageView = new SVGImageView(surveyActivity);
            final SVG svgImage = SVG.getFromAsset(surveyActivity.getAssets(), getString(R.string.Svg_AppImage));


            svgImageView.setSVG(svgImage);
            svgImageContainer.addView(svgImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (SVGParseException e) {
            Logger.error("EndFragment", "Error while parsing svg", e);
        } catch (IOException e) {
            Logger.error("EndFragment", "Error while parsing svg", e);
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host is only logged; surveyActivity then stays null and the close button does
        // nothing.
        if (activity instanceof SurveyActivity) {
            surveyActivity = (SurveyActivity) activity;
        } else {
            Logger.error("EndFragment", "surveyActivity expected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        surveyActivity = null;
    }

}
