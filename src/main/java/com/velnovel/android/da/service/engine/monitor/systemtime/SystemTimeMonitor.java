/*
 * Turns system time, date and time zone broadcasts into listener callbacks through a single shared
 * monitor. Intents arrive as message 1001 on the monitor's thread, are read back from the base
 * class and dispatched by action. Time and date changes call onTimeChanged on every registered
 * listener, so each listener must be a SystemTimeListener. A time zone change only resets
 * PlanConfigDurationCalculator.
 */
package com.velnovel.android.da.service.engine.monitor.systemtime;

import android.content.Intent;
import android.os.Message;

import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.monitor.Monitor;

/**
 * Class SystemTimeMonitor provides a monitor that notifies listeners of system
 * time and date changes
 */
public class SystemTimeMonitor extends Monitor {

	private static volatile SystemTimeMonitor instance;

	private SystemTimeMonitor() {

	}

	/**
	 * Double-checked locking on the volatile field creates one shared instance lazily, and the
	 * volatile write keeps other threads from seeing a partly built object.
	 */
	public static SystemTimeMonitor getInstance() {
		if (instance == null) {
			synchronized (SystemTimeMonitor.class) {
				if (instance == null) {
					instance = new SystemTimeMonitor();
				}
			}
		}
		return instance;
	}

	// ///////////////////////////////
	// ///////// OVERRIDES ///////////
	// ///////////////////////////////

	@Override
	public final void start(Engine engine) {
		super.start(engine);
	}

	@Override
	public final void stop() {
		this.stopAndWait();
		super.stop();
	}

	@Override
	protected final void processMessage(Message msg) {
		Logger.format("--> processMessage(%d)", msg.what);
		super.processMessage(msg);

		switch (msg.what)// Process the message
		{
		case 1001: {
			// A receiver intent is waiting
			handleIntent(super.getIntent());
			break;
		}

		default:
			// Every message other than 1001 is only logged as a warning, after the base class has
			// processed it.
			Logger.warn("SystemTimeMonitor", Logger.format("[%d] was unexpected", msg.what));
			break;
		}
	}

	@Override
	public final void handleIntent(Intent intent) {
		super.handleIntent(intent);

		IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());
		switch (type) {
		case SystemTimeChanged: {
			notifyTimeChanged();
			break;
		}

		case SystemDateChanged: {
			notifyTimeChanged();
			break;
		}

		case SystemTimeZoneChanged: {
			PlanConfigDurationCalculator.reset();

			// Listeners are not notified of time zone changes
			synchronized (items) {
				for (UsageListener item : items) {
				}
			}

			break;
		}

		default:
			// Any other intent action is logged as an error, and no listener is called.
			Logger.error("SystemTimeMonitor", Logger.format("[%s] was unexpected", type.name()));
			break;
		}
	}

	// ///////////////////////////////
	// ///////// UTILITIES ///////////
	// ///////////////////////////////

	/**
	 * notifyTimeChanged Utility method to notify listeners of time change
	 * events
	 */
	private void notifyTimeChanged() {
		// Notify listeners that there's a time change.
		synchronized (items) {
			// The cast throws ClassCastException if a listener of another type is registered. The
			// items lock is held while each callback runs, so a callback must not wait on a thread
			// that needs that lock.
			for (UsageListener item : items) {
				((SystemTimeListener) item).onTimeChanged();
			}
		}
	}
}
