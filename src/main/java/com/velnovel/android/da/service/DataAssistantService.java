package com.velnovel.android.da.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.ServiceConstants;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;

import java.io.File;

/**
 * Hosts the engine: creating the service starts MobileDataEngine on its own thread, destroying it
 * shuts the engine down. Binding answers ISyncService (category mdm_synchronous) and
 * IAsyncService (category mdm_asynchronous).
 */
public class DataAssistantService extends Service {

    private static final String TAG = "DataAssistantService";

    /** The engine's database file. */
    private static final String DATABASE_NAME = "mdm.db";

    private static volatile DataAssistantService instance;

    private HandlerThread engineThread;
    private SyncServiceBinder syncBinder;
    private AsyncServiceBinder asyncBinder;

    /** True while the service exists. */
    public static boolean isRunning() {
        return instance != null;
    }

    public static void start(Context context) {
        try {
            context.startService(new Intent().setClassName(context, Intents.SERVICE_START));
        } catch (IllegalStateException e) {
            // Not allowed from the background; the next bind of a screen creates the service
            Logger.warn(TAG, "Cannot start the service now: " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        engineThread = new HandlerThread(MobileDataEngine.class.getSimpleName());
        engineThread.start();
        final MobileDataEngine engine = MobileDataEngine.getInstance();
        engine.engineHandler = new Handler(engineThread.getLooper());
        asyncBinder = new AsyncServiceBinder(this, engine);
        syncBinder = new SyncServiceBinder(this, engine, asyncBinder);
        engine.initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (IAsyncService.class.getName().equals(intent.getAction())
                || intent.hasCategory(ServiceConstants.CATEGORY_ASYNCHRONOUS)) {
            return asyncBinder;
        }
        return syncBinder;
    }

    @Override
    public void onDestroy() {
        final MobileDataEngine engine = MobileDataEngine.getInstance();
        engine.shutdown();
        asyncBinder.quit();
        engineThread.quitSafely();
        engine.engineHandler = null;
        instance = null;
        super.onDestroy();
    }

    /** The context the engine runs in: this service. */
    public Context getServiceContext() {
        return this;
    }

    /** Starts the service again, so it stays started when its clients unbind. */
    public void restartService() {
        start(this);
    }

    public String getDatabaseConfig() {
        return DATABASE_NAME;
    }

    /** Copies the database file to the given path. */
    public boolean copyDatabase(String path) {
        final File target = new File(path);
        target.getParentFile().mkdirs();
        return StringUtils2.copyFile(getDatabasePath(DATABASE_NAME), target);
    }

    public boolean isReportingEnabled() {
        return syncBinder.getReportingEnabled();
    }

    public EngineStore getStore() {
        return PersistentStore.getInstance();
    }
}
