package com.velnovel.android.da.client.common.survey.rest.model.response;

/**
 * Answer of the survey server; status 200 means the request was accepted.
 */
public class BaseResponse
{
	private int status;

	public int getStatus()
	{
		return status;
	}
}
