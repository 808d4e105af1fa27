/*
 * Extends the message worker with a collection of change listeners. addItem appends to the
 * collection, and stop clears it before the base class clears the dispatcher and quits the thread.
 */
package com.velnovel.android.da.service.engine.component;

import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.marker.Collector;
import com.velnovel.android.da.service.engine.core.data.ChangeListener;
import com.velnovel.android.da.service.engine.core.data.ListenerCollection;

public abstract class ListenerWorker extends MessageWorker implements Collector {

	public final ListenerCollection<ChangeListener> items = new ListenerCollection<ChangeListener>();

	public ListenerWorker () {
	}

	@Override
	public void start(Engine d) {
		super.start(d);
	}

	@Override
	public void stop() {
		this.items.clear();
		super.stop();
	}

	public final void addItem(ChangeListener listener) {
		this.items.addListener(listener);
	}
}
