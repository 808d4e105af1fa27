package com.velnovel.android.da.service.engine.core.types;

public enum ToggleState {
	On, Off, Unknown
}
