package com.velnovel.android.da.service.engine.contracts;

import com.velnovel.android.da.service.engine.core.types.TimerType;

import java.util.concurrent.TimeUnit;

/**
 * A timer's settings. Note the naming kept by the implementations: getIntervalMillis is the delay
 * before the first tick, getInitialDelay the period between ticks (0 for a one-shot timer).
 * Implementations keep identity equality: each config is its own key in TimerManager.timers.
 */
public interface TimerConfig {

	TimerType getTimerType();

	long getIntervalMillis();

	long getInitialDelay();

	TimeUnit getTimeUnit();
}
