/*
 * Request body for posting survey answers, serialized by Gson. deviceID and sID are sent under the
 * keys did and sid, and the other fields under their own names.
 */
package com.velnovel.android.da.client.common.survey.rest.model.post;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.client.common.survey.model.Answer;

public class AnswerPostData
{
	@SerializedName("did")
	private String deviceID;

	@SerializedName("sid")
	private int sID;

	/**
	 * If this or any other object field is left null, it is dropped from the JSON, because the
	 * Gson built in SurveyApiClient does not serialize nulls.
	 */
	private Answer.AnswerList answers;

	private String language;

	private String region;

    private String sdkBundleId;

    private String sdkPublisherId;

    public int getsID() {
        return sID;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }

    public String getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(final String deviceID)
	{
		this.deviceID = deviceID;
	}

	public Answer.AnswerList getAnswers()
	{
		return answers;
	}

	public void setAnswers(final Answer.AnswerList answers)
	{
		this.answers = answers;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(final String language)
	{
		this.language = language;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(final String region)
	{
		this.region = region;
	}

    public String getSdkBundleId() {
        return sdkBundleId;
    }

    public void setSdkBundleId(final String sdkBundleId) {
        this.sdkBundleId = sdkBundleId;
    }

    public String getSdkPublisherId() {
        return sdkPublisherId;
    }

    public void setSdkPublisherId(final String sdkPublisherId) {
        this.sdkPublisherId = sdkPublisherId;
    }
}
