/*
 * Wraps the per-uid snapshot map so the collector can lock on one object.
 */
package com.velnovel.android.da.service.engine.screentime;

import java.util.HashMap;
import java.util.Map;

public final class UsageSnapshotMap 
{
	Map<Integer,UsageSnapshot> snapshots;
	
	public UsageSnapshotMap() {
		snapshots = new HashMap<Integer, UsageSnapshot>();
	}
}
