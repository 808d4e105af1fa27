package com.velnovel.android.da.client.common.events;

/**
 * App-wide change notices for open screens: usage data, triggered alerts and plans changed.
 * AsyncHandler notifies them, on the main thread, as the engine's events come in. Like
 * SystemChangeObservers, observers stay registered until they are deleted.
 */
public final class AppEvents {
    public static final SystemChangeObservers.ChangeObservable dataChanged = new SystemChangeObservers.ChangeObservable();

    public static final SystemChangeObservers.ChangeObservable alertsChanged = new SystemChangeObservers.ChangeObservable();

    public static final SystemChangeObservers.ChangeObservable plansChanged = new SystemChangeObservers.ChangeObservable();

    private AppEvents() {
    }
}
