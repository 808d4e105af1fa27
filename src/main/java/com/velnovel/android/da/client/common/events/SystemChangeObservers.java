/*
 * Holds three static ChangeObservable instances that any code can fire or register Observers on.
 * They are shared for the whole process.
 */
package com.velnovel.android.da.client.common.events;

import java.util.Observable;

/**
 * Provides system change observer(s) thru the Observable/Observer mechanism.
 *
 */
public final class SystemChangeObservers
{
	public static ChangeObservable timeChangedObservable = new ChangeObservable();
	
	public static ChangeObservable localeChangedObservable = new ChangeObservable();
	
	public static ChangeObservable extraObservable = new ChangeObservable();
	
	public static final class ChangeObservable extends Observable
	{
		public final void notifyChanged()
		{
			// java.util.Observable.notifyObservers does nothing unless the changed flag is set,
			// and it clears the flag again afterwards.
			this.setChanged();
			this.notifyObservers();
		}
	}
}
