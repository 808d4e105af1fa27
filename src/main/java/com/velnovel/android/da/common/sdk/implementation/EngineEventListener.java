/*
 * A binder stub singleton that receives engine events and reposts each one as a Message on the
 * shared AsyncHandler. It follows the same pattern as Callback: the AsyncMessageEnum code becomes
 * what, and an event with a value puts it in obj. Events without a value, such as database
 * availability, alerts, usage and configuration changes, post only the code. Because it holds the
 * same AsyncHandler instance, engine events and request results reach the activity in one queue,
 * in the order they were posted.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.AsyncMessageEnum;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Extending IEngineEventListener.Stub lets this object be registered with the engine as a binder
 * listener.
 */
public class EngineEventListener
        extends IEngineEventListener.Stub
{
    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = "EngineEventListener";
    
    // ---------------------------------------------------------------------------------------------
    // Static Fields
    // ---------------------------------------------------------------------------------------------

    private static volatile EngineEventListener mInstance = null;

    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------
    
    private AsyncHandler mHandler;
    
    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------
    
    private EngineEventListener()
    {
        // Same handler instance as Callback; if this is the first singleton built, its thread
        // fixes the handler's Looper.
        mHandler = AsyncHandler.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // Public Static Methods
    // ---------------------------------------------------------------------------------------------

    public static EngineEventListener getInstance()
    {
        // Double-checked locking on the volatile mInstance, so one listener exists per process.
        if (mInstance == null) {
            synchronized (EngineEventListener.class) {
                if (mInstance == null) {
                    mInstance = new EngineEventListener();
                }
            }
        }

        return mInstance;
    }

    // ---------------------------------------------------------------------------------------------
    // Overridden Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onEngineStateChanged(boolean isRunning)
            throws RemoteException
    {
        Logger.format("--> onEngineStateChanged(%s)", new Object[]{String.valueOf(isRunning)});

        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.EngineStateChanged.toMessageCode(), Boolean.valueOf(isRunning));
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onDatabaseAvailable()
            throws RemoteException
    {
        Logger.format("--> onDatabaseAvailable()", new Object[0]);
        
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.DatabaseAvailable.toMessageCode());
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onDatabaseMigrationProgress(int percentageComplete) 
            throws RemoteException
    {
        Logger.format("--> onDatabaseMigrationProgress(%d)", percentageComplete);        
        
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.DatabaseMigrationProgress.toMessageCode(), Integer.valueOf(percentageComplete));
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onAlertsTriggered()
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.AlertsTriggered.toMessageCode());
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onUsageUpdated()
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.UsageUpdated.toMessageCode());
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }        
    }
    
    @Override
    public void onConfigurationChanged()
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.ConfigurationChanged.toMessageCode());
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }        
    }
    
    @Override
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum responseCode)
            throws RemoteException 
    {
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanUsageUpdated.toMessageCode(), responseCode);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }        
    }
    
    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode)
            throws RemoteException 
    {
        Message msg = null;
        
        try 
        {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanGroupDetailsUpdated.toMessageCode(), responseCode);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }        
    }

    @Override
    public void onLocationSettingsChanged(boolean isOn) {
        Message msg = null;

        try {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.LocationSettingsChanged.toMessageCode(), isOn);

            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates states) throws RemoteException {
        Message msg = null;

        try {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.AppOpsModeChanged.toMessageCode(), states);

            // Enqueue the message
            mHandler.sendMessage(msg);
        } finally {
        }
    }

    @Override
    public void onAutomationHelper(AutomationTaskEnum automationTask) {
        Logger.format("onAutomationHelper(%s)", automationTask);
        Message msg = null;

        try {
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.AutomationHelper.toMessageCode(), automationTask);

            // Enqueue the message
            mHandler.sendMessage(msg);
        } finally {
        }
    }
}
