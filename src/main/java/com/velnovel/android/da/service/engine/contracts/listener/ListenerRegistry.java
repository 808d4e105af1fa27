package com.velnovel.android.da.service.engine.contracts.listener;

import android.content.Intent;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * A monitor: keeps listeners and takes the intents the engine routes to it.
 */
public interface ListenerRegistry {

	void addListener(UsageListener listener);

	void removeListener(UsageListener listener);

	IntentHandler getIntentHandler();

	/**
	 * Takes an intent on the engine's thread and hands it to the monitor's own thread.
	 */
	interface IntentHandler {
		void handleIntent(Intent intent);
	}
}
