/*
 * Models one survey question as Gson reads it from the annotated JSON keys, with its answer
 * options, string bounds, regions, and a client-side answer and blocked flag. The AnswerOption
 * list drives branching through its next question ids, which hasNextQId checks. Equality and
 * hashing depend only on the question id, so two instances with the same id match in sets and
 * lists whatever their other content. Parceling writes and reads the fields in one fixed order and
 * nests the options through AnswerOption.CREATOR.
 */
package com.velnovel.android.da.client.common.survey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class that represents a question.
 */
public class Question implements Parcelable
{
	/**
	 * The constants are lower case so that valueOf can match the raw input_type strings, such as
	 * radio or multiselect, directly.
	 */
	public enum QuestionType
	{
		datetime, numeric, string, radio, singleselect, multiselect, date
	}

	@SerializedName("qid")
	private int id;

	@SerializedName("qorder")
	private int order;

	@SerializedName("image_id")
	private int imageId;

	/**
	 * Kept as the raw string and converted only in getInputType, so an unknown type does not fail
	 * during deserialization.
	 */
	@SerializedName("input_type")
	private String inputType;

	private String question;

	private List<AnswerOption> option;

	@SerializedName("min_value")
	private String minValue;

	@SerializedName("max_value")
	private String maxValue;

	@SerializedName("invalid_message")
	private String invalidMessage;

	@SerializedName("invalid_blocking")
	private boolean invalidBlocking;

	@SerializedName("last_question")
	private boolean lastQuestion;

	@SerializedName("regions")
	private List<String> regions;

	private boolean blocked;

	public int getId()
	{
		return id;
	}

	public void setId(final int id)
	{
		this.id = id;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(final int order)
	{
		this.order = order;
	}

	public int getImageId()
	{
		return imageId;
	}

	public void setImageId(final int imageId)
	{
		this.imageId = imageId;
	}

	public String getQuestion()
	{
		return question;
	}

	public void setQuestion(final String question)
	{
		this.question = question;
	}

	public List<AnswerOption> getOption()
	{
		return option;
	}

	public void setOption(final List<AnswerOption> option)
	{
		this.option = option;
	}

	public String getMinValue()
	{
		return minValue;
	}

	public void setMinValue(final String minValue)
	{
		this.minValue = minValue;
	}

	public String getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(final String maxValue)
	{
		this.maxValue = maxValue;
	}

	public QuestionType getInputType()
	{
		// valueOf throws IllegalArgumentException when inputType matches no constant, and
		// NullPointerException when it is null. For example, "radio" gives QuestionType.radio, but
		// "Radio" throws.
		return QuestionType.valueOf(inputType);
	}

	public void setInputType(final String inputType)
	{
		this.inputType = inputType;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public boolean isInvalidBlocking()
	{
		return invalidBlocking;
	}

	public void setInvalidBlocking(final boolean invalidBlocking)
	{
		this.invalidBlocking = invalidBlocking;
	}

	public boolean isLastQuestion()
	{
		return lastQuestion;
	}

	public void setLastQuestion(final boolean lastQuestion)
	{
		this.lastQuestion = lastQuestion;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public void setBlocked(final boolean blocked)
	{
		this.blocked = blocked;
	}

	public boolean hasNextQId()
	{
		// Returns true at the first option that names a next question, so one branching option is
		// enough; a null or empty option list gives false.
		if (option != null)
		{
			for (AnswerOption answerOption : option) {
				if (answerOption.getNextQId() != null)
					return true;
			}
		}
		return false;
	}

	public static final String INPUTTYPE_DATE = "date";

	public static final String INPUTTYPE_DATETIME = "datetime";

	public static final String INPUTTYPE_MULTISELECT = "multiselect";

	public static final String INPUTTYPE_NUMERIC = "numeric";

	public static final String INPUTTYPE_RADIO = "radio";

	public static final String INPUTTYPE_SINGLESELECT = "singleselect";

	public static final String INPUTTYPE_STRING = "string";

	/**
	 * Not written by writeToParcel, so a Question rebuilt from a Parcel has a null answer;
	 * blocked, by contrast, is parceled.
	 */
	private Answer answer;

	public Answer getAnswer()
	{
		return answer;
	}

	public void setAnswer(final Answer answer)
	{
		this.answer = answer;
	}

	public List<String> getRegions()
	{
		return regions;
	}

	public void setRegions(final List<String> regions)
	{
		this.regions = regions;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		final Question question = (Question) o;

		// Only id counts, so a copy with a changed order, text or answer still equals the
		// original.
		return id == question.id;
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals because it uses only id. For large ids, adding the constant wraps
		// around in int arithmetic without error.
		return id + 879612389;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * A named subclass gives a list-of-questions type that has a class literal, which
	 * ArrayList<Question> cannot have.
	 */
	public static class QuestionList extends ArrayList<Question> {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.order);
		dest.writeInt(this.imageId);
		dest.writeString(this.inputType);
		dest.writeString(this.question);
		dest.writeString(this.maxValue);
		dest.writeString(this.minValue);
		// For a null list, writeTypedList writes a length of -1, and createTypedArrayList reads
		// that back as null, so null options, and likewise null regions, survive the round trip.
		dest.writeTypedList(option);
		dest.writeStringList(this.regions);
		dest.writeString(this.invalidMessage);
		dest.writeByte(invalidBlocking ? (byte) 1 : (byte) 0);
		dest.writeByte(lastQuestion ? (byte) 1 : (byte) 0);
		dest.writeByte(blocked ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		public Question createFromParcel(Parcel source) {
			return new Question(source);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	/**
	 * Reads must follow the order of writeToParcel, including maxValue before minValue; swapping
	 * any two reads would shift every later field.
	 */
	private Question(Parcel in) {
		this.id = in.readInt();
		this.order = in.readInt();
		this.imageId = in.readInt();
		this.inputType = in.readString();
		this.question = in.readString();
		this.maxValue = in.readString();
		this.minValue = in.readString();
		// The lists are still null here, so they are created from the parcel
		this.option = in.createTypedArrayList(AnswerOption.CREATOR);
		this.regions = in.createStringArrayList();
		this.invalidMessage = in.readString();
		this.invalidBlocking = in.readByte() != 0;
		this.lastQuestion = in.readByte() != 0;
		this.blocked = in.readByte() != 0;
	}

	public Question() {
	}
}
