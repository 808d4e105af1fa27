package com.velnovel.android.da.client.common.interfaces;

/**
 * Host screen control.
 * 
 * 
 */
public interface ScreenControl
{
	/**
	 * Show the date range before the current one.
	 */
	void showEarlierRange();

	/**
	 * Show the date range after the current one.
	 */
	void showLaterRange();

	/**
	 * Whether an earlier date range can be shown.
	 * 
	 * @return true if there is a previous range
	 */
	boolean hasPreviousRange();

	/**
	 * Whether a later date range can be shown.
	 * 
	 * @return true if there is a next range
	 */
	boolean hasNextRange();

	/**
	 * Return the default screen title.
	 * 
	 * @return the screen title
	 */
	String getDateRangeTitle();

}
