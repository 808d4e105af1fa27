package com.velnovel.android.da.service.engine.timer;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ScheduledFuture;

/**
 * A simple timer task implementation for non-alarm based timer services. 
 * Waits for the timer to tick and sends a message to the handler it wraps. 
 * Timer classes can use the lower level framework(e.g.: {@link java.util.concurrent.ScheduledExecutorService}) to build on top of this class to eventually provide a mechanism to get one-shot\periodic messages to your handler.
 */
public final class TimerTask2 implements Runnable {
	/**
	 * Set by TimerManager.startTimer and cleared by stopTimer; used to cancel the schedule.
	 */
	ScheduledFuture<?> future;
	private Handler handler;
	private int message;
	/**
	 * Set by startTimer. It is cleared by stopTimer, or by run() after a one-shot fires, and
	 * startTimer skips any task where it is true.
	 */
	public boolean running;
	boolean oneShot;

	/**
	 * @param handler
	 *            The task handler which should get messages when the task
	 *            executor notifies the task of the expiry of the timer.
	 * @param message
	 *            This is the message that the handler should receive on an
	 *            expiry of the timer.
	 * @throws NullPointerException
	 *             if handler is null.
	 */
	public TimerTask2(Handler handler, int message) throws NullPointerException {
		// Perform null checks on the input
		if (handler == null) {
			// Fails at construction instead of on an executor thread when the timer fires.
			throw new NullPointerException("Task Handler can not be null.");
		}
		this.handler = handler;
		this.message = message;
		this.future = null;
		this.running = false;
		this.oneShot = false;
	}

	/**
	 * Sends a message to the task handler for the timer expiry event.
	 */
	@Override
	public final void run() {
		// Overridden
		new StringBuilder("Sending message for ").append(this).append(".");
		// The message goes to the handler's own thread, so the work is done there and not on the
		// executor thread.
		Message m = handler.obtainMessage(message);
		handler.sendMessage(m);

		// A periodic task stays running until stopped. A one-shot clears the flag so startTimer
		// can schedule it again.
		if (oneShot) {
			running = false;
		}
	}

	/**
	 * @return The string representation of a timer task.
	 */
	@Override
	public final String toString() {
		// Overridden
		return "Task[handler: " + handler + ", message: " + message + "]";
	}
}
