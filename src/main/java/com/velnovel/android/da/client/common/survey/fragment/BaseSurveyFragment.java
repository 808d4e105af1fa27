/*
 * Shared base for the list-based question screens. It holds the question and its option strings,
 * links to the host activity as a SurveyListener while attached, and writes the question text into
 * the header view. Subclasses must set question before the view is created, because onViewCreated
 * reads it.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.client.common.survey.SurveyListener;
import com.velnovel.android.da.client.common.survey.model.Question;

import java.util.List;

public abstract class BaseSurveyFragment extends ListFragment {

    protected SurveyListener listener;
    protected Question question;
    private final String headerPrefix = "survey_header_";
    protected TextView headerView;
    protected List<String> options;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // use the activity as listener only if it implements the callback interface
        if (activity instanceof SurveyListener) {
            listener = (SurveyListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns notifyAnswered and the subclasses' listener checks into
        // no-ops after detach.
        listener = null;
    }

    /**
     * Forwards to setAnswered, and does nothing while no listener is attached.
     */
    protected final void notifyAnswered(final boolean answer) {
        if (null != listener) {
            listener.setAnswered(answer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated layout must contain a TextView with android.R.id.title for this cast and
        // setText to work.
        headerView = (TextView) view.findViewById(android.R.id.title);
        headerView.setText(question.getQuestion());
    }
}
