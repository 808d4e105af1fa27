package com.velnovel.android.da.client.common.interfaces;

/**
 * Host screen control.
 * 
 * 
 */
public interface ScreenControl
{
	/**
	 * Show global progress indicator.
	 */
	void showProgress();

	/**
	 * Hide global progress indicator.
	 */
	void hideProgress();

	/**
	 * Test the connected state of the screen.
	 * 
	 * @return the connection state
	 */
	boolean isConnected();

	/**
	 * Return the pause state.
	 * 
	 * @return the pause state
	 */
	boolean isPaused();

	/**
	 * Return the default screen title.
	 * 
	 * @return the screen title
	 */
	String getDateRangeTitle();

}
