package com.velnovel.android.da.client.common.survey.rest.model.post;

import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the device bind: who the device is, its carrier, language and screen.
 */
public class BindDevicePostData
{
	@SerializedName("did")
	private String deviceID;

	private String carrier;

	private String language;

	private int screenWidth;

	private int screenHeight;

	private int screenDensity;

	public BindDevicePostData(final String deviceID, final String carrier, final String language, final DisplayMetrics metrics)
	{
		this.deviceID = deviceID;
		this.carrier = carrier;
		this.language = language;
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.screenDensity = metrics.densityDpi;
	}
}
