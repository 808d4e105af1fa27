package com.velnovel.android.da.client.common.interfaces;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

import java.util.List;

/**
 * View that will show Shared Plan Onboarding information
 * 
 *
 */
public interface SharedPlanView {

	/**
	 * Get Devices that will be managed by this plan
	 * 
	 * @return list of devices owned by this plan
	 */
	public List<SharedPlanDevice> getDevices();
	
	/**
	 * Refresh Devices for UI
	 */
	public void refreshDevices();

	/**
	 * Get shared plan configuration from onboarding
	 * @return configuration object
	 */
	public SharedPlanPlanConfig getSharedPlanConfig();
	
	/**
	 * Returns Context
	 * @return context
	 */
	public Context getContext();
	
}
