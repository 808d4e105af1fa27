package com.velnovel.android.da.service.engine.core.types;

/** Kinds of event notification raised by the engine. */
public enum EventType {
	Operator, Survey, NewSim, SimChanged, NewVersionAvailable, DeviceRemoved
}
