/*
 * Holds one selectable answer to a survey question, read by Gson from the JSON keys in its
 * annotations, together with where that answer leads: the id of the next question, whether it ends
 * the survey, and whether choosing it blocks with a message. It implements Parcelable so it can be
 * passed between Android components. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.velnovel.android.da.client.common.survey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class that represents an answer option.
 */
public class AnswerOption implements Parcelable
{
	/**
	 * Boxed so that a missing next_qid stays null; Question.hasNextQId uses that null to tell
	 * branching options from plain ones.
	 */
	@SerializedName("next_qid")
	private Integer nextQId;

	@SerializedName("last_question")
	private boolean lastQuestion;

	@SerializedName("invalid_blocking")
	private boolean invalidBlocking;

	@SerializedName("invalid_message")
	private String invalidMessage;

	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}

	public Integer getNextQId()
	{
		return nextQId;
	}

	public void setNextQId(final Integer nextQId)
	{
		this.nextQId = nextQId;
	}

	public boolean isLastQuestion()
	{
		return lastQuestion;
	}

	public void setLastQuestion(final boolean lastQuestion)
	{
		this.lastQuestion = lastQuestion;
	}

	public boolean isInvalidBlocking()
	{
		return invalidBlocking;
	}

	public void setInvalidBlocking(final boolean invalidBlocking)
	{
		this.invalidBlocking = invalidBlocking;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
		// writeValue is used instead of writeInt because the id may be null, and writeInt cannot
		// carry a null.
		dest.writeValue(this.nextQId);
		// Each boolean is written as one byte, 1 for true and 0 for false, and the reader treats
		// any nonzero byte as true.
		dest.writeByte(lastQuestion ? (byte) 1 : (byte) 0);
		dest.writeByte(invalidBlocking ? (byte) 1 : (byte) 0);
		dest.writeString(this.invalidMessage);
	}

	public static final Parcelable.Creator<AnswerOption> CREATOR = new Parcelable.Creator<AnswerOption>() {
		public AnswerOption createFromParcel(Parcel source) {
			return new AnswerOption(source);
		}

		public AnswerOption[] newArray(int size) {
			return new AnswerOption[size];
		}
	};

	private AnswerOption(Parcel in) {
		this.value = in.readString();
		this.nextQId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.lastQuestion = in.readByte() != 0;
		this.invalidBlocking = in.readByte() != 0;
		this.invalidMessage = in.readString();
	}

	public AnswerOption() {
	}
}
