/*
 * Question screen that allows one option and stores it as a one-element answer. Like the
 * multiple-choice screen, it builds its rows from the options of the parcelable question. It
 * starts each view as unanswered and reports answered only after a click, or after a saved value
 * is found among the options. It also slides its header and list in when it becomes visible to the
 * user, and hides the soft keyboard when it stops being visible.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.da.client.common.survey.model.Answer;
import com.velnovel.android.da.client.common.survey.model.AnswerOption;
import com.velnovel.android.da.client.common.survey.model.Question;
import com.velnovel.android.daq.R;

import java.util.ArrayList;

public final class SingleChoiceFragment extends BaseSurveyFragment {

    /**
     * Kept as a field so setUserVisibleHint and the posted restore can reach it; it is null until
     * the view is created.
     */
    private ListView listView;

    public static SingleChoiceFragment newInstance(final Question question) {

        final Bundle arguments = new Bundle();
        arguments.putParcelable("question", question);

        final SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        question = getArguments().getParcelable("question");

        // Rows follow option order, so a row position is also the option's index.
        options = new ArrayList<String>();
        for (AnswerOption option : question.getOption()) {
            options.add(option.getValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // create list view
        listView = (ListView) view.findViewById(android.R.id.list);
        setListAdapter(new ArrayAdapter<String>(
                getActivity(),
                R.layout.survey_list_item_single_choice,
                android.R.id.text1,
                options));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // disable button, because single choice without selected option is not allowed
        notifyAnswered(false);

        // restore the checked item from a saved answer
        if (question.getAnswer() != null) {

            // Restoring the check with setItemChecked does not go through onListItemClick. So the
            // answered=true notice is sent here once the saved option is checked.
            Handler uihandler = new Handler();
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first saved value is used; if it matches no option, nothing is
                    // ticked and the step stays unanswered.
                    final String answer = question.getAnswer().getAnswer()[0];
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).equals(answer)) {
                            listView.setItemChecked(i, true);
                            notifyAnswered(true);
                            break;
                        }
                    }
                }
            });
        }

        // release disabled flag
        if (listener != null) {
        	// onStepReady is sent on every view creation, whether or not a saved answer exists,
        	// and it runs before the posted restore.
        	listener.onStepReady();
        }        
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view exists; this check skips the work until
        // onViewCreated has set listView.
        if (listView != null) {
            final InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!isVisibleToUser) {
                methodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } else {

                // Slides from 100 pixels to the right back into place over 250 ms; the same
                // animation object drives both the header and the list.
                final Animation translation = new TranslateAnimation(100f, 0f, 0f, 0f);
                translation.setDuration(250);

                headerView.startAnimation(translation);
                listView.startAnimation(translation);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each click replaces the answer with the clicked row's text; for example, clicking row 1
        // of ["Yes","No"] stores ["No"].
        Answer answer = new Answer(question.getId());
        answer.setAnswer(new String[]{getListAdapter().getItem(position).toString()});
        question.setAnswer(answer);

        notifyAnswered(true);
    }

}
