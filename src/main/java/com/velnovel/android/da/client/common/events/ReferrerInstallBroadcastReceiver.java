/*
 * Stores the referrer string sent with an install-referrer broadcast. The action is mapped to an
 * IntentTypeEnum and logged. When it is InstallReferrer and the extras carry a "referrer" key, the
 * value is written as "install_referrer" in the private "mdm_preferences" store.
 */
package com.velnovel.android.da.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;

/**
 * Receiver of the install referrer broadcast intent.
 */
public class ReferrerInstallBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		final IntentTypeEnum intentType = IntentTypeEnum.fromAction(action);

		Logger.log("--> onReceive [%s => %s]", action, intent.toString());

		if (intentType == IntentTypeEnum.InstallReferrer)
		{
			Bundle extras = intent.getExtras();
			// With no extras or no key, nothing is written and any stored value stays.
			if (extras != null && extras.containsKey("referrer"))
			{
				String referrer = extras.getString("referrer");
				Logger.log("%s => [%s]", "referrer", referrer);
				SharedPreferences prefs = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("install_referrer", referrer);
				// commit writes synchronously and returns a boolean, so the value is stored before
				// onReceive returns.
				editor.commit();
			}
		}
	}

}
