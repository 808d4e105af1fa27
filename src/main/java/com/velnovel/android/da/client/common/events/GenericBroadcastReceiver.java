/*
 * Turns incoming broadcasts into notifications on the shared observables in SystemChangeObservers.
 * The action string is mapped to an IntentTypeEnum and logged. A time-change or locale-change type
 * then fires the matching observable, so its registered Observers react, and other types are only
 * logged.
 */
package com.velnovel.android.da.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;

public class GenericBroadcastReceiver extends BroadcastReceiver
{
//-------------------------------------------------------------------------------------------------
//	Event Methods
//-------------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		// The switch below needs a non-null result; switching on a null enum throws
		// NullPointerException.
		final IntentTypeEnum intentType = IntentTypeEnum.fromAction(action);
		
		Logger.log("--> onReceive [%s => %s]", action, intent.toString());
		
		//	We treat the system's signal indicating a date/time or locale change as an observable change.
		switch (intentType)
		{
		case SystemTimeChanged:
			SystemChangeObservers.timeChangedObservable.notifyChanged();
			break;
		case SystemLocaleChanged:
			SystemChangeObservers.localeChangedObservable.notifyChanged();
			break;
		// Any other action delivered here has no effect beyond the log line.
		default:
			break;
		}		
	}
}
