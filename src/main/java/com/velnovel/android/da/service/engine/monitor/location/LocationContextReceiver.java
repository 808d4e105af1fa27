/*
 * Registers itself, when it is constructed, with the engine's context for the
 * location-provider-changed broadcast, and hands each intent it receives to the engine's
 * handleIntent.
 */
package com.velnovel.android.da.service.engine.monitor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.service.engine.contracts.Engine;

public class LocationContextReceiver extends BroadcastReceiver {
    Engine engine;

    public LocationContextReceiver(Engine engine) {
        super();
        this.engine = engine;

        // Register for location provider changes.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(IntentTypeEnum.LocationProviderChanged.getAction());
        // Registration happens as a side effect of construction, so whoever creates this receiver
        // must later unregister it from the same context.
        this.engine.getContext().registerReceiver(this, iFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.engine.handleIntent(intent);
    }
}
