package com.velnovel.android.da.service.engine.shared;

import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.SharedPlanConfigProvider;

/**
 * Shared plan manager; provides a shared plan config that is not configured
 */
public class SharedPlanManager extends MessageWorker implements SharedPlanConfigProvider {
	// Singleton instance
	private static volatile SharedPlanManager instance = null;
	
	// Shared Plan data members
	private final SharedPlanPlanConfig planConfig;
	
    /**
     * Constructor for SharedPlanManager
     */
    private SharedPlanManager() {
    	// The config is built once and marked not configured. getSharedPlanConfig hands out this
    	// same object every time.
    	planConfig = new SharedPlanPlanConfig();
    	planConfig.setIsConfigured(false);
    }
    
    /**
     * Singleton accessor method
     * @return SharedPlanManager object
     */
    public static SharedPlanManager getInstance() {
    	// Lazy creation. The lock is taken only while no instance exists, and the null check
    	// inside it stops a second object being built.
    	if(instance == null) {
        	synchronized (SharedPlanManager.class) {
				if(instance == null) {
					instance = new SharedPlanManager();
				}
			}
    	}
    	return instance;
    }

	/**
	 * {@inheritDoc}
     * This method does nothing.
	 */
	@Override
	public final void start(Engine theEngine) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stop() {}

	/**
	 * Returns the shared plan config
	 */
	@Override
	public final SharedPlanPlanConfig getSharedPlanConfig() {
		return planConfig;
	}
}
