/*
 * Question screen that lets the user tick any number of options and stores the ticked option texts
 * as the question's answer. The question arrives as a parcelable argument, its option values
 * become the list rows in order, and a saved answer is re-ticked after the view is built. Each
 * click rebuilds the full answer from the list's checked positions and reports through the
 * listener whether at least one option is ticked.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.da.client.common.survey.model.Answer;
import com.velnovel.android.da.client.common.survey.model.AnswerOption;
import com.velnovel.android.da.client.common.survey.model.Question;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MultipleChoiceFragment extends BaseSurveyFragment {

    /**
     * The question goes into the arguments as a parcelable, so it is available again if the
     * fragment is recreated.
     */
    public static MultipleChoiceFragment newInstance(final Question question) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("question", question);
        final MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("question");

        // Row index equals option index, which the restore step and the click handler rely on to
        // map between positions and values.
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // create list view
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.survey_list_item_multiple_choice,
                android.R.id.text1,
                options);
        setListAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // restore checked items from a saved answer
        if (question.getAnswer() != null) {

            // Any saved answer object, even one with no values, reports answered before the rows
            // are re-ticked.
            notifyAnswered(true);

            // Re-ticking is posted to the main thread's queue, so it runs after the current view
            // setup has finished rather than during it.
            Handler uihandler = new Handler();
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    final String[] answers = question.getAnswer().getAnswer();

                    if (null != answers && answers.length != 0) {

                        // Values are matched by text, so answers ["A","C"] against options
                        // ["A","B","C"] tick rows 0 and 2; saved values not among the options are
                        // ignored.
                        final Set<String> set = new HashSet<String>(Arrays.asList(answers));
                        for (int i = 0; i < options.size(); i++) {
                            if (set.contains(options.get(i))) {
                                listView.setItemChecked(i, true);
                            }
                        }
                    }
                }
            });

        } else {
            notifyAnswered(false);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // get checked items:
        final SparseBooleanArray checkedItems = getListView().getCheckedItemPositions();

        
        // save result
        final List<String> values = new ArrayList<String>();
        // The sparse array can keep entries with value false for rows that were unticked, so only
        // true entries are collected.
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                values.add(getListAdapter().getItem(checkedItems.keyAt(i)).toString());
            }
        }

        // disable next-button if no item is selected
        if (values.isEmpty()) {
            // With nothing ticked the step is marked unanswered, and onStepReady is still sent.
            notifyAnswered(false);

            // release disabled flag
            if (listener != null) {
                listener.onStepReady();
            }

        } else {
            notifyAnswered(true);
        }

        // save answer to current question
        String[] valuesArray = new String[values.size()];
        Answer answer = new Answer(question.getId());
        answer.setAnswer(values.toArray(valuesArray));
        question.setAnswer(answer);
    }

}
