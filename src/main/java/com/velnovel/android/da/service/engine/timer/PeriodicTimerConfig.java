package com.velnovel.android.da.service.engine.timer;

import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.core.types.TimerType;

import java.util.concurrent.TimeUnit;

/**
 * A periodic timer's config.
 */
public final class PeriodicTimerConfig implements TimerConfig {
	/**
	 * getIntervalMillis returns delay and getInitialDelay returns period. TimerManager passes the
	 * latter as the repeat period.
	 */
	private long delay, period;
	private TimeUnit timeUnit;
	
	/**
	 * @param delay time to wait for first timer tick
	 * @param period time from one tick to next
	 * @param timeUnit unit of delay and period
	 */
	public PeriodicTimerConfig(long delay, long period, TimeUnit timeUnit) {
		// No checks here. A period of 0 or less makes scheduleAtFixedRate throw, and under 1000 ms
		// makes an aligned start divide by zero.
		this.delay = delay;
		this.period = period;
		this.timeUnit = timeUnit;
	}
	
	/**
	 * Returns the timer type.
	 * 
	 * @return {@link TimerType}
	 */
	@Override
	public final TimerType getTimerType() {
		// Overridden
		return TimerType.PeriodicTimer;
	}
	
	/**
	 * Returns the delay before the first tick
	 */
	@Override
	public final long getIntervalMillis() {
		// Overridden
		return delay;
	}

	/**
	 * Returns the period between successive timer ticks.
	 *                    
	 * @return Time between successive executions.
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
