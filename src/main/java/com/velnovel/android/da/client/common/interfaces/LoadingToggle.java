package com.velnovel.android.da.client.common.interfaces;

public interface LoadingToggle
{
	void setLoadingShown(final boolean isLoading);
	
	boolean isLoadingShown();
}
