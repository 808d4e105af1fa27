package com.velnovel.android.da.service.engine.timer;

import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The timer manager. Manages all timers. Uses a
 * {@link ScheduledThreadPoolExecutor ScheduledThreadPoolExecutor} to do timer
 * work under the hood.
 */
public class TimerManager {
	/**
	 * Volatile, so the double-checked creation below publishes a fully built manager.
	 */
	private static volatile TimerManager instance = null;

	// Interfaces
	public Engine callback;

	// Timers -- <Config, Task>
	public static HashMap<TimerConfig, TimerTask2> timers;

	public static ScheduledThreadPoolExecutor executor;

	/**
	 * Guards the timers map, the started flag and the running and future state of each task.
	 */
	public static final Object lock = new Object();
	public static boolean started = false;

	private final int corePoolSize = 1;
	private final int maxTasks = 20;

	private TimerManager() {
	}

	/**
	 * @return The singleton timer manager instance.
	 */
	public static TimerManager getInstance() {
		if (instance == null) {
			synchronized (TimerManager.class) {
				if (instance == null) {
					instance = new TimerManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Shuts down all running timers.
	 */
	public static void shutdown() {
		synchronized (lock) {
			// A second call, or a call before start, does nothing.
			if (started) {
				for (Map.Entry<TimerConfig, TimerTask2> entry : timers.entrySet()) {
					if (entry.getValue().running) {
						// stopTimer takes the same lock again; Java monitors are reentrant, so
						// this does not deadlock.
						stopTimer(entry.getKey());
					}
				}

				// After this, new schedule calls on the executor are rejected. Entries stay in
				// timers after shutdown.
				executor.shutdown();
				started = false;
			}
		}
	}

	/**
	 * Creates a periodic timer for a task.
	 * 
	 * @param task
	 *            - The repeating task.
	 * @param delayTicks
	 *            - Delay before the first tick, in ms.
	 * @param repeatPeriod
	 *            - Time between ticks, in ms.
	 * @return The timer's config, or null if task is null.
	 */
	public static TimerConfig createPeriodicTimer(TimerTask2 task,
			long delayTicks, long repeatPeriod) {
		// Returns null for a null task, so callers must check before starting or removing.
		PeriodicTimerConfig config = null;

		if (task != null) {
			config = new PeriodicTimerConfig(delayTicks, repeatPeriod,
					TimeUnit.MILLISECONDS);
			// Registers the timer only; nothing is scheduled until startTimer.
			synchronized (lock) {
				timers.put(config, task);
			}
		}

		return config;
	}

	/**
	 * Creates a one-shot timer for a task.
	 * 
	 * @param task
	 *            - The one-shot task.
	 * @return The timer's config, or null if task is null.
	 */
	public static TimerConfig createOneShotTimer(TimerTask2 task) {
		OneShotTimerConfig config = null;

		if (task != null) {
			// A one-shot always carries the fixed 30 s delay, which only startTimerAligned reads.
			config = new OneShotTimerConfig(TimeUnit.MILLISECONDS);
			synchronized (lock) {
				timers.put(config, task);
			}
		}

		return config;
	}

	/**
	 * Removes a timer.
	 * 
	 * @param timer
	 *            - The timer to remove.
	 */
	public static void removeTimer(TimerConfig timer) {
		// Stops first, while the task can still be found by its config, so its future gets
		// cancelled.
		stopTimer(timer);

		synchronized (lock) {
			timers.remove(timer);
		}
	}

	/**
	 * Starts a timer.
	 * 
	 * @param timer
	 *            - The timer to start.
	 * @param initialDelay
	 *            - Delay before the first tick; at least one second is used.
	 */
	public static void startTimer(TimerConfig timer, long initialDelay) {
		synchronized (lock) {
			// An unknown config gives null here, and the call then does nothing without logging.
			TimerTask2 task = timers.get(timer);

			ScheduledFuture<?> future = null;
			// The first tick is at least one second away, e.g. a delay of 250 ms or a negative
			// delay becomes 1000 ms.
			if (initialDelay < 1000L) {
				initialDelay = 1000L;
			}

			// A running task is left alone, so a second start never schedules it twice.
			if (task != null && !task.running) {
				switch (timer.getTimerType()) {
				case PeriodicTimer:
					// Uses getInitialDelay as the repeat period and the config's unit for both
					// values.
					future = executor.scheduleAtFixedRate(task, initialDelay,
							timer.getInitialDelay(), timer.getTimeUnit());
					task.oneShot = false;
					break;

				case OneShotTimer:
					future = executor.schedule(task, initialDelay,
							timer.getTimeUnit());
					// Lets run() clear the running flag after the single tick.
					task.oneShot = true;
					break;

				default:
					Logger.error("TimerManager",
							"We shouldn't be here! Incorrect timer type.");
					break;
				}

				if (future != null) {
					task.running = true;
					task.future = future;
				} else {
					Logger.error("TimerManager",
							"Failed to start timer. schedule/scheduleAtFixedRate returned null.");
				}
			}
		}
	}

	/**
	 * Starts a timer. If requested, ensures the first tick happens at the start
	 * of the next timer period. E.g: If the timer is setup to fire every hour,
	 * it fires the first tick at the start of the next hour. However, all other
	 * ticks happen as set up when the timer was created.
	 * 
	 * @param timer
	 *            - The timer to start.
	 * @param alignWithPeriod
	 *            - Whether to ticking should snooze for some time so that
	 *            subsequent ticks are aligned with natural time boundaries.
	 */
	public static void startTimerAligned(TimerConfig timer,
			boolean alignWithPeriod) {
		// Without alignment, the first tick comes after the config's getIntervalMillis, e.g. 30000
		// ms for a one-shot.
		long initialDelay = timer.getIntervalMillis();

		if (alignWithPeriod) {
			Date currentTime = new Date();
			Date currentDate = DateUtils.getStartOfDay(currentTime);
			long differenceInTime = currentTime.getTime()
					- currentDate.getTime();

			// convert to seconds
			differenceInTime /= 1000L;
			// Example with a 3600000 ms period: at 37230 s after the day start, offsets = 37229 /
			// 3600 + 1 = 11, and 11 * 3600 - 37230 = 2370 s, which gives a delay of 2370000 ms. At
			// exactly 36000 s the result is 0 and startTimer raises it to 1000 ms. The period must
			// be at least 1000 ms, or this divides by zero.
			long periodInSeconds = timer.getInitialDelay() / 1000L;
			long offsets = (differenceInTime - 1) / periodInSeconds + 1;
			long nextTime = offsets * periodInSeconds;

			nextTime -= differenceInTime;
			nextTime *= 1000L;

			initialDelay = nextTime;
		}

		startTimer(timer, initialDelay);
	}

	/**
	 * Stops an already started timer.
	 * 
	 * @param timer
	 *            - The timer to stop.
	 */
	public static void stopTimer(TimerConfig timer) {
		synchronized (lock) {
			TimerTask2 task = timers.get(timer);

			if (task != null && task.running) {
				ScheduledFuture<?> future = task.future;

				if (future != null) {
					// Passing false does not interrupt a run already in progress, so a message
					// being sent still goes out.
					future.cancel(false);
					task.running = false;
					task.future = null;
				} else {
					// The task is left marked running, so startTimer will not schedule it again.
					Logger.error("TimerManager",
							"Failed to stop timer. scheduledFuture is null.");
				}
			}
		}
	}
}
