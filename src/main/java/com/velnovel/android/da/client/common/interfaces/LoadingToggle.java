package com.velnovel.android.da.client.common.interfaces;

public interface LoadingToggle
{
	void setLoading2(final boolean isLoading);
	
	boolean isLoading2();
}
