package com.velnovel.android.da.service.engine.core.types;

public enum TimerType {
	PeriodicTimer, OneShotTimer
}
