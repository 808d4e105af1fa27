package com.velnovel.android.da.service.engine.alert;

import com.velnovel.android.da.service.engine.core.data.AlertChangeListener;

/**
 * Listener that is asked to refresh the alerts.
 */
public interface AlertRuleObserver extends AlertChangeListener {
	/**
	 * Takes no data, so implementations must reload the current alerts themselves.
	 */
	void refreshAlerts();
}
