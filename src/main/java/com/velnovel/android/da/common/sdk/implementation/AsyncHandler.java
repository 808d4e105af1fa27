/*
 * A process-wide Handler that delivers SDK events to the registered IDataManagerServiceActivity.
 * Callback and EngineEventListener post messages here, and handleMessage turns each msg.what back
 * into an AsyncMessageEnum and calls the matching activity method with msg.obj cast to the
 * expected type. Messages that arrive while paused, or with no activity set, are dropped rather
 * than held. A few event cases also notify AppEvents observers after the activity has been called.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.client.common.events.AppEvents;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.AsyncMessageEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;

import java.util.List;

public class AsyncHandler
        extends Handler
{
    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = "AsyncHandler";
    
    // ---------------------------------------------------------------------------------------------
    // Static Fields
    // ---------------------------------------------------------------------------------------------

    private static volatile AsyncHandler mInstance = null;

    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------
    
    private IDataManagerServiceActivity mActivity = null;
    /**
     * Starts paused, so no message is delivered until setPaused(false) is called; anything handled
     * before that is discarded.
     */
    private boolean                     mPaused   = true;

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------
    
    private AsyncHandler()
    {
        
    }

    // ---------------------------------------------------------------------------------------------
    // Public Static Methods
    // ---------------------------------------------------------------------------------------------

    public static AsyncHandler getInstance()
    {
        // Double-checked locking on a volatile field, so only one instance is created even when
        // the first calls race.
        if (mInstance == null) {
            synchronized (AsyncHandler.class) {
                if (mInstance == null) {
                    // The no-argument Handler constructor binds to the Looper of the calling
                    // thread. The first thread to call getInstance decides where every
                    // handleMessage runs, and that thread must have a Looper.
                    mInstance = new AsyncHandler();
                }
            }
        }

        return mInstance;
    }

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------

    public void setActivity(IDataManagerServiceActivity activity)
    {
        // Replaces the single delivery target; passing null makes handleMessage drop every
        // message.
        this.mActivity = activity;
    }

    public IDataManagerServiceActivity getActivity()
    {
        return mActivity;
    }

    /**
     * The paused flag is read on every message, so toggling it takes effect for the next queued
     * message, including ones already posted.
     */
    public void setPaused(boolean paused)
    {
        this.mPaused = paused;
    }

    public boolean getIsPaused()
    {
        return mPaused;
    }

    // ---------------------------------------------------------------------------------------------
    // Overridden Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void handleMessage(Message msg)
    {
        new StringBuilder("--> handleMessage(").append(msg.what).append(")");

        // Both checks happen per message; a dropped message is not replayed later.
        if (!mPaused && (null != mActivity)) {
            // Codes are produced by toMessageCode in the senders and mapped back here, so both
            // sides must use the same AsyncMessageEnum.
            switch (AsyncMessageEnum.fromMessageCode(msg.what)) {
                case FetchedAllTriggeredAlerts:
                    // Unchecked cast; msg.obj must be the List<TriggeredAlert> that Callback
                    // posted for this code.
                    mActivity.onFetchedAllTriggeredAlerts((List<TriggeredAlert>)msg.obj);
                    break;
                    
                case FetchedAllTriggeredAlertsForPlan:
                    mActivity.onFetchedAllTriggeredAlertsForPlan((List<TriggeredAlert>)msg.obj);
                    break;
                    
                case FetchedRawUsage:
                    mActivity.onFetchedRawUsage((UsageResponse) msg.obj);
                    break;
                    
                case FetchedUsage:
                    mActivity.onFetchedUsage((UsageResponse) msg.obj);
                    break;
                    
                case FetchedUsageInRegion:
                    mActivity.onFetchedUsageInRegion((UsageResponse) msg.obj);
                    break;
                    
                case FetchedTotalUsage:
                    mActivity.onFetchedTotalUsage((UsageResponse) msg.obj);
                    break;
                    
                case FetchedEarliestUsageDate:
                    mActivity.onFetchedEarliestUsageDate((TimestampResponse) msg.obj);
                    break;
                                                
                case CheckedDatabaseConnection:
                    // Callback posts a boxed Boolean, and toString followed by parseBoolean yields
                    // the same value. A null obj would throw NullPointerException here.
                    Boolean anErrorOccured = Boolean.parseBoolean(msg.obj.toString());
                    mActivity.onCheckedDatabaseConnection(anErrorOccured);
                    break;
                    
                case ExportedDatabase:
                    mActivity.onExportedDatabase((ImportExportResponse)msg.obj);
                    break;

                case ImportedDatabase:
                    mActivity.onImportedDatabase((ImportExportResponse)msg.obj);
                    break;
                                                
                case EngineStateChanged:
                    // These activity methods can throw RemoteException; it is caught and ignored,
                    // and handling continues with the next message.
                    try {
                        // Unboxes the Boolean posted by EngineEventListener; a null obj would
                        // throw NullPointerException.
                        final boolean isRunning = (Boolean) msg.obj;                        
                        mActivity.onEngineStateChanged(isRunning);
                    } catch (RemoteException e) { }
                    break;
                    
                case DatabaseAvailable:
                    try {
                        mActivity.onDatabaseAvailable();
                    } catch (RemoteException e) { }
                    break;
                
                case DatabaseMigrationProgress:
                    try {
                        // The Integer posted by onDatabaseMigrationProgress carries the percentage
                        // straight through.
                        int percentageComplete = ((Integer)msg.obj).intValue();
                        mActivity.onDatabaseMigrationProgress(percentageComplete);
                    } catch (RemoteException e) { }
                    break;
                    
                case AlertsTriggered:
                    try {
                        mActivity.onAlertsTriggered();
                        // Runs after the activity callback, so if onAlertsTriggered throws
                        // RemoteException, the alertsChanged observers are not notified for this
                        // message.
                        AppEvents.alertsChanged.notifyChanged();
                    } catch (RemoteException e) { }
                    break;
                    
                case UsageUpdated:
                    try {
                        mActivity.onUsageUpdated();
                        // Same ordering as the alerts case: dataChanged fires only if
                        // onUsageUpdated returns normally.
                        AppEvents.dataChanged.notifyChanged();
                    } catch (RemoteException e) { }
                    break;
                    
                case ConfigurationChanged:
                    try {
                        mActivity.onConfigurationChanged();
                        // plansChanged fires only after onConfigurationChanged returns without
                        // throwing.
                        AppEvents.plansChanged.notifyChanged();
                    } catch (RemoteException e) { }
                    break;
                    
                case SharedPlanResponse:
                    mActivity.onSharedPlanResponse((SharedPlanResponse) msg.obj);
                    break;

                case SharedPlanUsageUpdated:
                    try {
                        // The payload is the ServerResponseCodeEnum passed to
                        // EngineEventListener.onSharedPlanUsageUpdated.
                        mActivity.onSharedPlanUsageUpdated((ServerResponseCodeEnum) msg.obj);
                    } catch (RemoteException e) { }
                    break;
                    
                case SharedPlanGroupDetailsUpdated:
                    try {
                        mActivity.onSharedPlanGroupDetailsUpdated((ServerResponseCodeEnum) msg.obj);
                    } catch (RemoteException e) { }
                    break;
                    
                case FetchedCarrierDetails:
                    // Unchecked cast to the carrier list sent by Callback.onFetchedCarrierDetails.
                    mActivity.onFetchedCarrierDetails((List<Carrier>)msg.obj);
                    break;
                    
                case FetchedDatabaseExtract:
                    mActivity.onFetchedDatabaseExtract((String)msg.obj);
                    break;
                    
                case FetchedDebugPackage:
                    mActivity.onFetchedDebugPackage((String)msg.obj);
                    break;
                case LocationSettingsChanged:
                    try {
                        // EngineEventListener boxes isOn through autoboxing, so msg.obj is a
                        // Boolean here.
                        final boolean isOn = (Boolean) msg.obj;
                        mActivity.onLocationSettingsChanged(isOn);
                    } catch (RemoteException e) { }
                    break;
                case AppOpsModeChanged:
                    try {
                        mActivity.onAppOpsModeChanged((AppOperationStates) msg.obj);
                    } catch (RemoteException e) {
                        Logger.log(TAG, "Caught RemoteException on AppOpsModeChanged. e: " + e.getMessage());
                    }
                    break;
                case AutomationHelper:
                    try {
                        mActivity.onAutomationHelper((AutomationTaskEnum) msg.obj);
                    } catch (RemoteException e) {
                        Logger.log(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
                    }
                    break;
                // Reached by any enum value that has no case above; the message is logged and
                // otherwise ignored.
                default:
                    Logger.warn(TAG, "Unknown message [" + msg.what + "]");
                    break;
            }
        }
    }
}
