package com.velnovel.android.da.service.engine.core.data;

import com.velnovel.android.da.common.util.Logger;

import java.util.ArrayList;

/**
 * A collection of event listeners.
 * @param <T> The type of the event listener.
 */
public class ListenerCollection<T> extends ArrayList<T> {

	// *** Constants ***
	private static final String TAG = "EventListenerCollection";
	
	/**
	 * Adds a listener.
	 * @param listener The listener.
	 * @throws IllegalArgumentException if {@code listener} is null.
	 */
	public final void addListener(T listener) {
		// Null is rejected before the lock is taken, so this method never stores a null entry.
		checkListener(listener);
        synchronized(this) {
        	boolean exists = false;
        	// Duplicates are found with isSameListener rather than contains(), so an override
        	// changes what counts as already registered. A duplicate is only logged, never added
        	// twice.
        	for (T t : this) {
        		if (isSameListener(t, listener)) {
        			exists = true;
        			Logger.warn(TAG, "Same listener has already been registered.");
        			break;
        		}
        	}
            if (!exists) {
        		this.add(listener);
            	new StringBuilder("Added listener: ").append(listener);
            }
        }
	}
	
	/**
	 * Removes a listener.
	 * @param listener The listener.
	 * @throws IllegalArgumentException if {@code listener} is null.
	 */
	public final void removeListener(T listener) {
		checkListener(listener);
        synchronized(this) {
        	int pos = -1;
        	for (int i = 0; i < this.size(); i++) {
        		// Only the first matching entry is removed. A miss is logged, not thrown.
        		if (isSameListener(this.get(i), listener)) {
        			pos = i;
        			break;
        		}
        	}
        	if (pos >= 0) {
        		this.remove(pos);
            	new StringBuilder("Removed listener: ").append(listener);
        	} else {
        		Logger.warn(TAG, "Could not find the registered listener: " + listener);
        	}
        }
	}
	
	/**
	 * Determines whether a listener is the same as the current listener. <br/>
	 * This method can be overridden if the default behaviour of the equals() method on the listener is customized. <br/>
	 * The default behaviour of this method is to call {@code e1.equals(e2)}.
	 * @param e1 The listener to compare.
	 * @param e2 The other listener.
	 * @return Whether the 2 listeners are the same.
	 */
	public boolean isSameListener(T e1, T e2) {
		// e1 is the stored entry and e2 is the listener passed by the caller.
		return e1.equals(e2);
	}
	
	private static void checkListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Invalid listener: " + listener);
        }
    }
}
