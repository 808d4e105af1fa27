package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;

/**
 * Forwards connectivity, data state, SIM and tether broadcasts to the engine. The constructor
 * registers the receiver; stop unregisters it.
 */
public class NetworkContextReceiver extends BroadcastReceiver {
    private final Engine engine;

    public NetworkContextReceiver(Engine engine) {
        super();
        this.engine = engine;

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(IntentTypeEnum.ConnectivityChanged.getAction());
        iFilter.addAction(IntentTypeEnum.RatStateChanged.getAction());
        iFilter.addAction(IntentTypeEnum.SimStateChanged.getAction());
        iFilter.addAction(IntentTypeEnum.TetherStateChanged.getAction());
        this.engine.getContext().registerReceiver(this, iFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.engine.handleIntent(intent);
    }

    public void stop() {
        try {
            this.engine.getContext().unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            Logger.error("NetworkContextReceiver", "Receiver was not registered: " + ex.getMessage());
        }
    }
}
