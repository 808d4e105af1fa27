/*
 * Holds process-wide state: the chosen theme, a few public flags, and the sync and async engine
 * service interfaces. onCreate initializes the app, starts the service, loads the theme and
 * registers this object for activity lifecycle callbacks. It then builds the two ServiceConnection
 * callbacks that fill and clear the service fields under the class lock. Each resumed
 * UsageViewBaseActivity binds both services when no activity holds a binding, and the binding
 * activity unbinds on pause, so the binding passes from screen to screen. A started/stopped
 * counter of those activities finds when the last one stops, which is when the roaming-warning
 * preference is set.
 */
package com.velnovel.android.da.client.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.velnovel.android.da.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.da.client.common.data.AnalyticsDimensions;
import com.velnovel.android.da.client.common.data.ThemeMode;
import com.velnovel.android.da.client.common.interfaces.UsageMarker;
import com.velnovel.android.da.common.util.AppInitializer;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.EngineEventListener;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.service.DataAssistantService;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class extends Application to allow for global application state.
 */
public class DataAssistantApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    /**
     * Creates the counter once per process, before any lifecycle callback can increment or
     * decrement it.
     */
    static
    {
        activeActivityCount = new AtomicInteger(0);
    }

    // The currently selected theme
    public ThemeMode theme;

    public boolean firstRun;

    public boolean dataWarningShown;

    public boolean roamingWarningShown;

    // The service connections
    private static ServiceConnection syncConnection;
    /**
     * Both connections are created once in onCreate and reused for every bind. unbindService must
     * receive the same object that was passed to bindService.
     */
    private static ServiceConnection asyncConnection;

    /**
     * Set and cleared only inside the connection callbacks, while holding the
     * DataAssistantApplication.class lock. Null means not connected.
     */
    private static ISyncService syncService;
    private static IAsyncService asyncService;
    /**
     * Built on the first resume that needs a binding, then reused for later binds.
     */
    private static Intent syncIntent = null;
    private static Intent asyncIntent = null;

    /**
     * The activity that currently holds each binding. Null means no binding, which lets the next
     * resumed activity bind.
     */
    private static Activity syncActivity = null;
    private static Activity asyncActivity = null;

    /**
     * The number of UsageViewBaseActivity instances that are started but not yet stopped.
     */
    private static AtomicInteger activeActivityCount;

    // The singleton instance
    private static DataAssistantApplication instance;

    /**
     * Runs the setup steps in a fixed order. The instance field is assigned only after
     * AppInitializer and the service start, so getInstance() still returns null during those
     * calls.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Initialize
        AppInitializer.initialize(this);

        getDataManager();

        DataAssistantService.start(this);

        instance = this;

        // Load initial theme option
        setThemeIndex(getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).getInt("ThemeIndex", 0));

        // Reset flag to signify "data disabled" message was not displayed
        getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).edit().putBoolean("data_disabled_msg_displayed", false).commit();

        // Registered before any activity starts, so every activity's callbacks reach this object.
        registerActivityLifecycleCallbacks(this);

        // On connect, stores the interface, registers the engine event listener, and then asks the
        // activity known to AsyncHandler to recheck its engine connection.
        syncConnection = new ServiceConnection()
        {

            @Override
            public void onServiceDisconnected(final ComponentName name)
            {
                synchronized (DataAssistantApplication.class)
                {

                    syncService = null;
                }

            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service)
            {
                synchronized (DataAssistantApplication.class)
                {

                    syncService = ISyncService.Stub.asInterface(service);
                }

                try
                {
                    // Re-checks for non-null, because a disconnect callback may have cleared the
                    // field since the lock was released.
                    if (isSyncServiceBound())
                    {
                        syncService.registerEventListener(EngineEventListener.getInstance());
                    }
                }
                catch (RemoteException e)
                {

                    // A failed registration is only logged, and the service interface stays
                    // stored.
                    Logger.log("Error registering engine event listener [%s]", e.getMessage());
                }

                //did we lose a connection?
                IDataManagerServiceActivity activity = AsyncHandler.getInstance().getActivity();
                // No activity may be registered with AsyncHandler at this moment.
                if (activity != null)
                {
                    activity.checkIsConnectedToEngine();
                }
            }
        };

        // Mirrors the sync connection, but no event listener is registered on this service.
        asyncConnection = new ServiceConnection()
        {

            @Override
            public void onServiceDisconnected(final ComponentName name)
            {
                synchronized (DataAssistantApplication.class)
                {

                    asyncService = null;
                }
            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service)
            {
                synchronized (DataAssistantApplication.class)
                {
                    asyncService = IAsyncService.Stub.asInterface(service);
                }

                //did we lose a connection?
                IDataManagerServiceActivity activity = AsyncHandler.getInstance().getActivity();
                if (activity != null)
                {
                    activity.checkIsConnectedToEngine();
                }
            }
        };
    }

    /**
     * Get the singleton instance of this Application.
     */
    public static DataAssistantApplication getInstance()
    {
        // Returns null until onCreate reaches the assignment.
        return instance;
    }

    /**
     * Always returns null.
     */
    public final synchronized UsageMarker getDataManager()
    {
        return null;
    }

    /**
     * A synchronized static method locks the class object, the same lock the connection callbacks
     * use.
     */
    public synchronized static ISyncService getSyncService()
    {
        return syncService;
    }

    public synchronized static IAsyncService getAsyncService()
    {
        return asyncService;
    }
    
    public final void setThemeIndex(int themeIndex)
    {
        // Clamps into range before indexing. With three modes, 7 becomes min(7, 2) = 2 and -1
        // becomes max(-1, 0) = 0.
        themeIndex = Math.max(Math.min(themeIndex, ThemeMode.values().length - 1), 0);
        theme = ThemeMode.values()[themeIndex];
    }

    /**
     * Reads the field without the class lock, unlike getSyncService().
     */
    public static boolean isSyncServiceBound()
    {

        return syncService != null;
    }

    public static boolean isAsyncServiceBound()
    {
        return asyncService != null;
    }

    public static int getActiveActivityCount()
    {
        return activeActivityCount.get();
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    /**
     * Only UsageViewBaseActivity instances are counted, so the decrement in onActivityStopped uses
     * the same test.
     */
    @Override
    public void onActivityStarted(Activity activity)
    {
        if (activity instanceof UsageViewBaseActivity)
        {
            // Check for debug command.
            String debugAction = IntentTypeEnum.DebugCommands.getAction();
            Intent intent = activity.getIntent();
            if (intent != null && debugAction.equals(intent.getAction()))
            {
                // Rebroadcast the intent (keeping the original action).
                Intent debugIntent = new Intent(debugAction);
                // Restricting the broadcast to this package limits delivery to this app's
                // receivers.
                debugIntent.setPackage(getPackageName());
                debugIntent.putExtras(intent);
                sendBroadcast(debugIntent);
            }
            
            activeActivityCount.incrementAndGet();
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Logger.log("--> onActivityResumed(%s)", activity.getLocalClassName());
        if (activity instanceof UsageViewBaseActivity)
        {
            synchronized (DataAssistantApplication.class)
            {

                // Only one activity holds each binding at a time, so a second resumed activity
                // does not bind again.
                if (syncActivity == null)
                {
                	if(syncIntent == null) {
	                    syncIntent = new Intent();
	                    
	                    syncIntent.setAction(ISyncService.class.getName());
		                syncIntent.setPackage(activity.getPackageName());
		                syncIntent.addCategory("android.intent.category.mdm_synchronous");
                	}
                	
                    // BIND_AUTO_CREATE creates the service if needed. When bindService returns
                    // false, syncActivity stays null, so the next resume tries again.
                    boolean bindResult = activity.bindService(syncIntent, syncConnection, Activity.BIND_AUTO_CREATE);
                    if (bindResult)
                    {
                        syncActivity = activity;
                    }
                    else
                    {
                        Logger.error("MyDataManagerApp", "Failed to bind to ISyncService");
                    }
                }
            }

            // The async binding is handled on its own, so a failure to bind one service does not
            // block the other.
            synchronized (DataAssistantApplication.class)
            {
            	
                if (asyncActivity == null)
                {
                	if(asyncIntent == null) {
	                
	                    asyncIntent = new Intent();
	                    
	                    asyncIntent.setAction(IAsyncService.class.getName());
		                asyncIntent.setPackage(activity.getPackageName());
		                asyncIntent.addCategory("android.intent.category.mdm_asynchronous");
                	}
                	
                    boolean bindResult = activity.bindService(asyncIntent, asyncConnection, Activity.BIND_AUTO_CREATE);
                    if (bindResult)
                    {
                        asyncActivity = activity;
                    }
                    else
                    {
                        Logger.error("MyDataManagerApp", "Failed to bind to IAsyncService");
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        Logger.log("--> onActivityPaused(%s)", activity.getLocalClassName());
        // Compared by identity, so only the activity that bound unbinds. Clearing the field lets
        // the next resumed activity bind again.
        if (activity == syncActivity)
        {
            syncActivity.unbindService(syncConnection);
            syncActivity = null;
        }

        if (activity == asyncActivity)
        {
            asyncActivity.unbindService(asyncConnection);
            asyncActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Because of the short-circuit, the counter is decremented only for UsageViewBaseActivity
        // instances. A result of 0 means the last started one has just stopped.
        if (activity instanceof UsageViewBaseActivity && activeActivityCount.decrementAndGet() == 0)
        {
            UsageViewBaseActivity base = (UsageViewBaseActivity) activity;

            // Initialize the value.
            boolean roaming = false;

            // Check for roaming to avoid the roaming warning.
            final ConnectivityManager connectivityManager = ((ConnectivityManager) base
                    .getSystemService(Context.CONNECTIVITY_SERVICE));

            // getSystemService can return null, in which case roaming stays false.
            if (connectivityManager != null)
            {
                // Get information about any active network.
                NetworkInfo anyActiveInfo = connectivityManager.getActiveNetworkInfo();

                // Verify the active network.
                if (anyActiveInfo != null)
                {
                    // Check for mobile network.
                    if (anyActiveInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        // Set roaming state
                        roaming = anyActiveInfo.isRoaming();
                    }
                }
            }
            
            // The warning preference is set only when not roaming and services are not suppressed
            // for this activity.
            if(!roaming && !base.servicesSuppressed)
            {  
                // Analytics dimension values are computed but not reported
                if(base.appSettings != null)
                {
                    DataAssistantApplication application = instance;
                    AnalyticsDimensions.Dimension.ElapsedTimeSinceInstall.ordinal();
                    long installTime = StringUtils2.getOriginalInstallTime(base);
                    new StringBuilder("Original install time: ").append(Long.toString(installTime));
                    // An install time below this fixed cutoff only logs a warning. Otherwise, the
                    // elapsed time is computed.
                    if (installTime < new Date(110, 0, 1).getTime())
                    {
                        Log.w("GaCustomDimensions", "getBucketMessageString() returned BUCKET_UNKNOWN");
                    }
                    else
                    {
                        // Milliseconds divided by 86400000 gives whole days. For example,
                        // 172800000 ms gives 2.
                        long elapsed = new Date().getTime() - installTime;
                        new StringBuilder("getBucketMessageString() app installed: ")
                                .append(Long.toString(elapsed / 86400000L)).append(" days ago.");
                    }
                    AnalyticsDimensions.Dimension.PlanConfigured.ordinal();
                    AnalyticsDimensions.Dimension.AlarmsConfigured.ordinal();
                    AnalyticsDimensions.Dimension.CurrentTheme.ordinal();
                    application.theme.name();
                }
                SharedPreferences.Editor editor = base
                        .getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                        .edit();
                
                // apply() writes in the background, unlike the blocking commit() used in onCreate.
                editor.putBoolean("display_roaming_warning", true);
                editor.apply();
            }
        }
    }

    /**
     * Required by ActivityLifecycleCallbacks and deliberately empty, as is onActivityDestroyed.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

}
