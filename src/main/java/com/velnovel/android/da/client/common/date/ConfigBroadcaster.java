/*
 * Static registry of listeners that are told when a remote configuration is ready. Code with
 * access to the protected static flags and config sets them and calls notifyListeners. A listener
 * added after ready is set is called at once during registration.
 */
package com.velnovel.android.da.client.common.date;

import com.velnovel.android.da.common.sdk.entities.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * a class for broadcasting out initialization details
 */
public abstract class ConfigBroadcaster
{
    protected static boolean initialized = false;
    protected static boolean ready = false;
    protected static RemoteConfig remoteConfig;
    protected static List<ConfigListener> listeners;
    
	public static void addListener(ConfigListener listener)
	{
		// The list is created lazily on the first add. Until then, removeListener and
		// notifyListeners do nothing.
		if (listeners == null)
			listeners = new ArrayList<ConfigListener>();
		// Adding the same listener twice keeps both entries, so it is notified once per add.
		listeners.add(listener);
		
		if (ready) // if ready, notify immediately
		{
		    listener.onConfigReady();
		}
	}
	
	public static void removeListener(ConfigListener listener)
	{
		if (listeners != null)
			listeners.remove(listener);
	}
	
	protected static void notifyListeners()
	{
		if (listeners == null)
			return;
		
		// A listener that adds or removes listeners inside onConfigReady changes this list
		// mid-iteration, which can throw ConcurrentModificationException.
		for (ConfigListener listener: listeners)
		{
			listener.onConfigReady();
		}
	}

    public static boolean isInitialized()
    {
        return initialized;
    }
    
    public static boolean isReady()
    {
        return ready;
    }
    
    // the listener interface implemented by interested objects
    public interface ConfigListener
    {
        /**
         * called when the configuration is ready
         */
        public void onConfigReady();
    }
}
