/*
 * Setter and getter pair for one boolean flag, whose setter parameter is named isLoading.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface LoadingToggle
{
	void setRollover(final boolean isLoading);
	
	boolean isRollover();
}
