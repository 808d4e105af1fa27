package com.velnovel.android.da.service.engine.monitor.systemtime;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * SystemTimeListener provides a listener that responds to system time
 * changes.
 */
public abstract class SystemTimeListener implements UsageListener {
	/**
	 * Called for system time and date changes only; time zone changes do not call it.
	 */
	public abstract void onTimeChanged();
}
