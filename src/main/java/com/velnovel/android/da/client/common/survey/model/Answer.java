package com.velnovel.android.da.client.common.survey.model;

import java.util.ArrayList;

/**
 * The answer to one question, as posted to the survey server: the question id and the chosen
 * option values.
 */
public class Answer
{
	private int qid;

	private String[] answer;

	public Answer(final int qid)
	{
		this.qid = qid;
	}

	public String[] getAnswer()
	{
		return answer;
	}

	public void setAnswer(final String[] answer)
	{
		this.answer = answer;
	}

	/**
	 * A named subclass keeps the Answer element type at runtime for Gson.
	 */
	public static class AnswerList extends ArrayList<Answer> {

	}
}
