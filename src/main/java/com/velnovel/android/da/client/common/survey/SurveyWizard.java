/*
 * Holds the sorted, region-filtered question list for a survey and turns a question into its list
 * fragment. The constructor reads the device region, then filterQuestions sorts by order, keeps
 * the matching questions and flags the last one. createFragment records each requested position on
 * the history stack and picks a fragment class by input type. A question with an unsupported type
 * is dropped from the list and from questionCount before a SurveyException is thrown.
 */
package com.velnovel.android.da.client.common.survey;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.velnovel.android.da.client.common.survey.exception.SurveyException;
import com.velnovel.android.da.client.common.survey.fragment.BaseSurveyFragment;
import com.velnovel.android.da.client.common.survey.fragment.MultipleChoiceFragment;
import com.velnovel.android.da.client.common.survey.fragment.SingleChoiceFragment;
import com.velnovel.android.da.client.common.survey.model.Question;
import com.velnovel.android.da.common.util.RegionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public final class SurveyWizard {

    private Context context;
    public boolean isLoading;
    public List<Question> questions;
    public Question currentQuestion;
    public boolean completed;
    public int questionCount;
    public Stack<Integer> history;
    private final String separator = "-";

    public SurveyWizard(Context context, Question.QuestionList questions) {
        super();

        this.context = context;
        final String region = RegionUtils.getRegion(this.context);
        this.questions = filterQuestions(region, questions);
        // questionCount starts one higher than the number of kept questions; with 4 kept questions
        // it is 5, and createFragment lowers it by one for each removed question.
        this.questionCount = this.questions.size() + 1;
        this.isLoading = false;
        this.history = new Stack<Integer>();
    }

    /**
     * Sorts the given list in place by ascending getOrder, so the caller's list is reordered too,
     * then copies out the questions that apply to the region.
     */
    private List<Question> filterQuestions(String region, Question.QuestionList questions) {

        // sort questions:
        Collections.sort(questions, new Comparator<Question>() {
            @Override
            public int compare(Question arg0, Question arg1) {
                return arg0.getOrder() - arg1.getOrder();
            }
        });

        // filter by region:
        List<Question> filtered = new ArrayList<Question>();
        // A question with null regions applies everywhere; one with a region list applies only
        // when the device region is known and listed, so regions ["DE"] keeps it for "DE" and
        // drops it for a null region.
        for (Question question : questions) {

            if (question.getRegions() == null
                    || (region != null && question.getRegions().contains(region))) {

                filtered.add(question);
            }

        }

        // Only the last kept question is flagged; an empty result gets no flag.
        if (filtered.size() > 0) {
            filtered.get(filtered.size() - 1).setLastQuestion(true);
        }

        return filtered;
    }

    /**
     * On the first call position is ignored and question 0 is used, so position 3 with an empty
     * history still yields question 0; later calls use position directly. The index is pushed
     * before the type check, so it is recorded even when the call then throws.
     */
    public Fragment createFragment(final int position) throws SurveyException {

        Question current = null;
        if (history.isEmpty()) {
            current = questions.get(0); // first question
            history.push(0);
        } else {
            current = questions.get(position);
            history.push(position);
        }

        BaseSurveyFragment fragment = null;
        switch (current.getInputType()) {
            // singleselect and radio both use the single-choice fragment.
            case singleselect:
                fragment = SingleChoiceFragment.newInstance(current);
                break;
            case radio:
                fragment = SingleChoiceFragment.newInstance(current);
                break;
            case multiselect:
                fragment = MultipleChoiceFragment.newInstance(current);
                break;
            default:
                // fragment stays null
                // remove question
                Log.e("SurveyWizard", "Unsupported input type: " + current.getInputType());
                // Removes the question by id and lowers questionCount, so the list and count
                // reflect the shorter survey before the exception below is thrown.
                questions.remove(indexOfQuestion(current.getId()));
                questionCount--;
                break;
        }

        // rendering steps:
        if (null != fragment) {

            // currentQuestion changes only when a fragment is actually returned.
            currentQuestion = current;
            return fragment;
        }

        // in every other case SurveyException gets thrown!
        throw new SurveyException("Unknown question type");
    }

    /**
     * Linear search by id that returns the list position, or -1 when no question has that id.
     */
    public int indexOfQuestion(int id) {

        for (Question q : questions) {
            if (q.getId() == id) {
                return questions.indexOf(q);
            }
        }
        return -1;
    }

}
