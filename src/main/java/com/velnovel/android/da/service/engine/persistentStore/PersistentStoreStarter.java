package com.velnovel.android.da.service.engine.persistentStore;

import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.util.UUID;

/**
 * Puts in the store, on each start, what the engine needs to find there. Running it again
 * changes nothing.
 */
public class PersistentStoreStarter {

	public final Engine engine;

	public PersistentStoreStarter(Engine engine) {
		this.engine = engine;
	}

	public void run() {
		final EngineStore store = PersistentStore.getInstance();
		// The device's id in reports, carrier and update requests
		if (store.getString("guid", "").isEmpty()) {
			store.putString("guid", UUID.randomUUID().toString());
		}
	}
}
