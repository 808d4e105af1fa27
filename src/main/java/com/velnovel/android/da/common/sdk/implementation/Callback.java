/*
 * A binder stub singleton that receives the results of data-manager requests. Each result is
 * reposted as a Message on the shared AsyncHandler, so the activity callbacks run on that
 * handler's Looper thread instead of the calling thread. Every method follows the same pattern: it
 * builds a message with the AsyncMessageEnum code as what and the result as obj, then queues it.
 * Building the singleton also builds AsyncHandler if needed, which fixes the handler's thread at
 * that moment.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.AsyncMessageEnum;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.List;

/**
 * Extending the AIDL-generated ICallback.Stub lets this object be handed to a service as a binder.
 * Calls from another process arrive on binder threads.
 */
public class Callback
        extends ICallback.Stub
{
    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------
    
    private static final String TAG = "CallbackImpl";
    
    // ---------------------------------------------------------------------------------------------
    // Static Fields
    // ---------------------------------------------------------------------------------------------

    private static volatile Callback sInstance = null;

    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------
    
    private AsyncHandler mHandler;
    
    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------
    
    private Callback()
    {
        // Captures the shared handler once, so every message from this instance goes to the same
        // AsyncHandler that EngineEventListener uses.
        mHandler = AsyncHandler.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // Public Static Methods
    // ---------------------------------------------------------------------------------------------

    public static Callback getInstance()
    {
        // Double-checked locking on the volatile sInstance, so only one callback binder exists in
        // the process.
        if (sInstance == null) {
            synchronized (Callback.class) {
                if (sInstance == null) {
                    sInstance = new Callback();
                }
            }
        }

        return sInstance;
    }

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------

    public AsyncHandler getHandler()
    {
        // Returns the same instance as AsyncHandler.getInstance, so callers can pause it or set
        // its activity through this object.
        return mHandler;
    }

    // ---------------------------------------------------------------------------------------------
    // Overridden Methods
    // ---------------------------------------------------------------------------------------------
    
    @Override
    public void onCheckedDatabaseConnection(boolean result)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.CheckedDatabaseConnection.toMessageCode(), Boolean.valueOf(result));
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> alerts) 
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlerts.toMessageCode(), alerts);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> alerts)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlertsForPlan.toMessageCode(), alerts);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onFetchedRawUsage(UsageResponse response) 
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedRawUsage.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onFetchedUsage(UsageResponse response)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsage.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onFetchedUsageInRegion(UsageResponse response)
                    throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsageInRegion.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onFetchedTotalUsage(UsageResponse response) 
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedTotalUsage.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onFetchedEarliestUsageDate(TimestampResponse response)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedEarliestUsageDate.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
        
    @Override
    public void onExportedDatabase(ImportExportResponse response) 
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.ExportedDatabase.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onImportedDatabase(ImportExportResponse response)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.ImportedDatabase.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }

    @Override
    public void onSharedPlanResponse(SharedPlanResponse response) 
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanResponse.toMessageCode(), response);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onFetchedCarrierDetails(List<Carrier> carriers)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedCarrierDetails.toMessageCode(), carriers);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    /**
     * This override declares no RemoteException, unlike the other methods here; it still posts
     * through the same handler path.
     */
    @Override
    public void onFetchedDatabaseExtract(String extract)
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedDatabaseExtract.toMessageCode(), extract);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
    
    @Override
    public void onFetchedDebugPackage(String pathToPackage)
            throws RemoteException
    {
        Message msg = null;
        
        try 
        {            
            // Create the message
            msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedDebugPackage.toMessageCode(), pathToPackage);
            
            // Enqueue the message
            mHandler.sendMessage(msg);
        }
        finally
        {
        }
    }
}
