package com.velnovel.android.da.service.engine.timer;

import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.core.types.TimerType;

import java.util.concurrent.TimeUnit;

/**
 * A one-shot timer's config.
 */
public final class OneShotTimerConfig implements TimerConfig { 
	/**
	 * Fixed at 30 s (30 * 1000 = 30000 ms) and read through getIntervalMillis.
	 */
	private long delay = 30L * 1000; // in milliseconds
	/**
	 * Returned by getInitialDelay. Because it is 0, aligned starts cannot use a one-shot config:
	 * the alignment would divide by zero.
	 */
	private long period = 0L; // in milliseconds
	private TimeUnit timeUnit;
	
	/**
	 * No equals or hashCode, so each instance is its own key in TimerManager.timers.
	 */
	public OneShotTimerConfig(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}
	
	/**
	 * Returns the timer type.
	 * 
	 * @return {@link com.velnovel.android.da.service.engine.core.types.TimerType TimerType}
	 */
	@Override
	public final TimerType getTimerType() {
		// Overridden
		return TimerType.OneShotTimer;
	}
	
	/**
	 * Returns the delay before the timer fires, in ms
	 */
	@Override
	public final long getIntervalMillis() {
		// Overridden
		return delay;
	}

	/**
	 * Returns the period.
	 * 
	 * @return always returns 0 for a one-shot timer
	 */
	@Override
	public final long getInitialDelay() {
		// Overridden
		return period;
	}

	/**
	 * Returns the time unit of the delay and period.
	 * 
	 * @return The {@link TimeUnit}
	 */
	@Override
	public final TimeUnit getTimeUnit() {
		// Overridden
		return timeUnit;
	}
}
