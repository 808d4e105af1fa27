/*
 * Runs message handling for a subclass on its own HandlerThread, named after the concrete class.
 * start creates the thread and a Handler on its looper, sendMessage posts messages to that
 * handler, and processMessage handles each one on the worker thread while dispatcher is set.
 * stopAndWait posts message 2000 and blocks the caller on a shared lock until the worker thread
 * sets done. dispatch adds a listener to, or removes it from, the engine's registry for a monitor
 * type.
 */
package com.velnovel.android.da.service.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.listener.ListenerRegistry;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.core.types.MonitorType;

public abstract class MessageWorker {

	public HandlerThread mThread;
	private Looper mLooper;
	private Handler mHandler;

	public Engine dispatcher;

	private Object lock = new Object();
	private boolean done = false;

	public MessageWorker () {
	}

	public void start(Engine d) {
		Logger.format("--> start(%s)", this.getClass().getName());
		mThread = new HandlerThread(this.getClass().getName());
		mThread.start();
		mLooper = mThread.getLooper();
		dispatcher = d;
		mHandler = new Handler(mLooper) {
			@Override
			public final void handleMessage(Message msg) {
				// After stop has cleared dispatcher, incoming messages are dropped instead of
				// being passed to processMessage.
				if (dispatcher != null) {
					processMessage(msg);
				} else {
					new StringBuilder("Received message ").append(msg).append(" when ").append(this).append(" is stopped.");
				}
			}
		};
	}

	public void stop() {
		this.dispatcher = null;
		this.mLooper = null;
		if (mThread != null) {
			mThread.quit();
		}
	}

	public void stopAndWait() {
		// 2000: stop message, handled in processMessage
		sendMessage(2000, null);

		synchronized (lock) {
			// The loop also covers spurious wakeups. An interrupt is printed and waiting simply
			// continues.
			while (!done) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Resetting the flag lets a later stopAndWait block again instead of returning at
			// once.
			done = false;
		}
	}

	public Context getContext() {
		return this.dispatcher.getContext();
	}

	protected void processMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			// Pending messages are discarded before the waiter is woken, and then the looper
			// quits.
			mHandler.removeCallbacksAndMessages(null);
			synchronized (lock) {
				done = true;
				lock.notify();
			}
			if (mThread != null) {
				mThread.quit();
			}
			break;
		default:
			break;
		}
	}

	public Looper getLooper() {
		return mLooper;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public final void sendMessage(int what, Object object) {
		getHandler().sendMessage(getHandler().obtainMessage(what, object));
	}

	public final void dispatch(MonitorType type, UsageListener listener, boolean add) {
		// Nothing happens when the engine has no registry for the given type.
		ListenerRegistry monitor = dispatcher.getMonitor(type);
		if (monitor != null) {
			if (add) {
				monitor.addListener(listener);
			} else {
				monitor.removeListener(listener);
			}
		}
	}
}
