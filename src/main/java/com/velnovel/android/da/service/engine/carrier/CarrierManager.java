package com.velnovel.android.da.service.engine.carrier;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.ResourceHelper;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.EngineContext;
import com.velnovel.android.da.service.engine.contracts.ResponseCodeListener;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.AlertChangeListener;
import com.velnovel.android.da.service.engine.core.data.ListenerCollection;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.http.RequestDispatcher;
import com.velnovel.android.da.service.engine.http.ResponseHandler;
import com.velnovel.android.da.service.engine.core.types.EventType;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.carrier.dto.CarrierRequest;
import com.velnovel.android.da.service.engine.carrier.parser.CarrierDetailsHandler;
import com.velnovel.android.da.service.engine.update.dto.UpdateRequest;
import com.velnovel.android.da.service.engine.update.parser.UpdateHandler;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Single thread manager of carrier details and MDM update checks.
 */
public class CarrierManager extends MessageWorker implements EngineContext
{
	// Singleton
	private static volatile CarrierManager	instance;
	/**
	 * The second null check runs under the class lock, so two threads racing on the first call
	 * cannot both construct an instance.
	 */
	public static CarrierManager getInstance()
	{
		if(instance == null)
		{
			synchronized(CarrierManager.class)
			{
				if(instance == null)
					instance = new CarrierManager();
			}
		}
		return instance;
	}
	
	private CarrierManager()
	{
	}

	/**
	 * Pending request listeners.
	 */
	private ListenerCollection<AlertChangeListener> pendingRequests = new ListenerCollection<AlertChangeListener>();
	
	/**
	 * Reference to the {@link NetworkContextMonitor} for the current subscriber and plan
	 */
	NetworkContextMonitor networkContext;
	
	/**
	 * Reference to the {@link EngineStore}
	 */
	EngineStore settings;

	/**
	 * Cached device GUID, read lazily from the settings.
	 */
	String guid;
	
	/**
	 * Reference the the {@link NotificationWidgetManager} instance
	 */
	private NotificationWidgetManager notifier;
	
	/**
	 * A {@link CarrierDetailsHandler} for internal access.
	 */
	CarrierDetailsHandler carrierStore;
	
	private MobileSubscriber subscriber;
	
	/**
	 * A {@link UpdateHandler} for checking to see if a new MDM version is available.
	 */
	UpdateHandler updateApi;
	
	private long lastUpdateCheckTime;
	
	/**
	 * The handlers are built with this object as their EngineContext. The last step also seeds
	 * lastUpdateCheckTime. On a very first run that stores "now", so the first regular check waits
	 * a full day.
	 */
	@Override
	public final void start(final Engine dispatcher)
	{
		super.start(dispatcher);
		
		settings = dispatcher.getPlanManager();
		networkContext = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
		notifier = dispatcher.getWidgetManager();
		
		carrierStore = new CarrierDetailsHandler(this);
		updateApi = new UpdateHandler(this);
		this.lastUpdateCheckTime = getLastCheckTime();
	}
	
	/**
	 * Pending work is drained before the fields are cleared, because queued runnables dereference
	 * carrierStore, updateApi, settings and networkContext.
	 */
	@Override
	public final void stop()
	{
		// unwind any pending requests
		super.stopAndWait();
		
		carrierStore = null;
		updateApi = null;
		networkContext = null;
		settings = null;
		
		super.stop();
	}
	
	@Override
	public final void stopAndWait()
	{
		// unwind any pending requests
		super.stopAndWait();
	}
	
	/**
     * Process incoming {@link Message}s from the message <br/>
     * queue.
     * @param msg
     *            The incoming {@link Message}
     */
	@Override
	protected final void processMessage(final Message msg)
	{
		super.processMessage(msg);
		switch(msg.what)
		{
			case 2002:
			    // Regular check for a newer MDM version
				this.checkForUpdate(false);
				break;
			case 2006:
                // We are supplied the forceIt flag so that we can force a call to check for a new mdm.
                this.checkForUpdate(true);
                break;
			default:
				// Codes other than 2002 and 2006 are only logged; nothing is queued.
				Logger.log("AngelFishManager", "We shouldn't be here!");
				break;
		}
	}

	/**
	 * Lazily reads the device GUID from the settings, defaulting to "U/A".
	 */
	private String getGuid()
	{
		// The "U/A" fallback is cached too, so a guid stored later is not seen by this instance.
		if (guid == null)
		{
			guid = settings.getString("guid", "U/A");
		}
		return guid;
	}

    /**
	 * Asynchronously obtains a {@link List} of {@link Carrier} items 
	 * for the current subscriber and issues the result to the supplied 
	 * {@link ICallback} object.
	 * <p>
	 * If the stored {@link Carrier} list is empty or too old it is fetched 
	 * from the server first; otherwise the stored list is returned.
	 * </p>
	 * 
	 * @param callback
	 *            Receives the {@link Carrier} list.
	 */
	@Override
	public final void registerCallback(final ICallback callback)
	{
		// Carry any previously saved info back to the listener
		final List<Carrier> carriers = new ArrayList<Carrier>();
		final MobileSubscriber subscriber = getSubscriber();
		carriers.addAll(settings.getCarriers(subscriber));

		// Are we missing the details or are they too old?  If so refresh them
		if (needsRefresh(carriers))
		{
			// The list is cleared so that a failed fetch reports an empty list, not stale entries.
			carriers.clear();
			// Request details from the internet
			final ResponseCodeListener listener = new ResponseCodeListener()
			{
				@Override
				public void onResponseCode(ServerResponseCodeEnum responseCode)
				{
					new StringBuilder()
						.append("responseCode: ")
						.append(responseCode)
						.toString();

					// On success, replace old entries                                
					if (responseCode == ServerResponseCodeEnum.Ok)
					{
						// The result is read back from the store, not from the response, so the
						// callback sees what the store holds for this subscriber after the
						// response is handled.
						List<Carrier> allCarriers = settings.getCarriers(subscriber);
						carriers.addAll(allCarriers);
					}
					
					// Report the result back to the callback
					notifyCarriers(callback, carriers);
				}
			};

			// Run the fetch on the read thread to avoid concurrent access of the principal data structures
			final MobileSubscriber currentSubscriber = getSubscriber(); // ensure it is current
			// The subscriber was captured on the calling thread; the rest runs on the worker
			// thread.
			runOnHandler(new Runnable()
			{
				@Override
				public void run()
				{
					CarrierDetailsHandler handler = carrierStore;
					String deviceGuid = getGuid();
					String json = null;
					Gson gson = new Gson();
					CarrierRequest request = new CarrierRequest();
					MobileNetwork homeNetwork = currentSubscriber.getHomeNetwork();
					// Without a home network json stays null, and the listener gets BadRequest on
					// this thread.
					if (homeNetwork != null)
					{
						request.mMcc = DeviceUtils.toNetworkCode(homeNetwork.getMcc());
						request.mMnc = DeviceUtils.toNetworkCode(homeNetwork.getMnc());
						request.mGuid = deviceGuid;
						json = gson.toJson(request);
					}

					boolean submitted;
					if (json == null)
					{
						submitted = false;
					}
					else
					{
						// handler was read from carrierStore when the runnable ran, not when it
						// was posted.
						RequestDispatcher.submit(ServerConfig.carrierDetailsUrl, json, new ResponseHandler(listener, handler.new CarrierDetailsResponseParser()));
						submitted = true;
					}

					// Nothing could be sent, report a bad request
					if (!submitted)
					{
						listener.onResponseCode(ServerResponseCodeEnum.BadRequest);
					}
				}
			});
		}
		else
		{
			 notifyCarriers(callback, carriers);
		}
	}
    
    /**
	 * Responds to an update API check request
	 */
	private void checkForUpdate(boolean forceCheck)
	{
		long currentTime = System.currentTimeMillis();	
		long diff = currentTime - getLastCheckTime();
		
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A negative diff, from a clock set back,
		// also triggers a check. forceCheck skips the interval.
		if (diff > 24 * 60 * 60 * 1000L || diff < 0 || forceCheck)
		{
			// Request details from the internet
			final ResponseCodeListener listener = new ResponseCodeListener()
			{
				@Override
				public void onResponseCode(ServerResponseCodeEnum responseCode)
				{
					// On success determine if the version has changed
					if (responseCode == ServerResponseCodeEnum.Ok)
					{
					    String latestVersion = settings.getString("mdmversion", "");
					    String latestVersionDisplayName = settings.getString("latest_mdm_version_display_name", "");
					    
					    String lastNotifiedVersion = settings.getString("last_promoted_version", "");
					    
					    // Each display name is promoted at most once; the comparison ignores case.
					    // last_promoted_version defaults to "", so any non-empty display name
					    // passes this test the first time.
					    if (!lastNotifiedVersion.equalsIgnoreCase(latestVersionDisplayName))
					    {
					        // The display name must be newer than the stored mdmversion, e.g.
					        // "4.13.21" against "4.13.20".
					        if (isNewerVersion(latestVersionDisplayName, latestVersion))
					        {
                                // Not promoted yet, so promote the new display name
                                NotificationWidgetManager widgetManager = notifier;
                                EventType eventType = EventType.NewVersionAvailable;
                                Context applicationContext = widgetManager.dispatcher.getContext().getApplicationContext();
                                // eventType is fixed, so only the NewVersionAvailable branch runs
                                // here.
                                switch (eventType)
                                {
                                    case Operator:
                                    case Survey:
                                        break;
                                    case NewSim:
                                        widgetManager.fireNotification(applicationContext, -100,
                                                ResourceHelper.getString(applicationContext, "Notification_NewSIMDetected"),
                                                ResourceHelper.getString(applicationContext, "Notification_SIMUsageSaved"));
                                        break;
                                    case SimChanged:
                                        widgetManager.fireNotification(applicationContext, -100,
                                                ResourceHelper.getString(applicationContext, "Notification_ChangeSIM"),
                                                ResourceHelper.getString(applicationContext, "Notification_SIMUsageSaved"));
                                        break;
                                    case NewVersionAvailable:
                                        widgetManager.fireNotification(applicationContext, 13376,
                                                ResourceHelper.getString(applicationContext, "AboutScreen_ButtonTitle_NewVersionAvailable"),
                                                ResourceHelper.getString(applicationContext, "NewVersionMDMAvailable"));
                                        break;
                                    case DeviceRemoved:
                                        widgetManager.fireNotification(applicationContext, 61001,
                                                ResourceHelper.getString(applicationContext, "SharedPlan_DeviceRemovedAlert_Title"),
                                                ResourceHelper.getString(applicationContext, "SharedPlan_Notification_DeviceRemoved_Message"));
                                        break;
                                    default:
                                        Logger.log("NotificationManager", "We shouldn't be here! notificationType: " + eventType);
                                        break;
                                }
                                // Recorded after the notification, so the same display name is not
                                // shown again.
                                settings.putString("last_promoted_version", latestVersionDisplayName);
					        }
					    }
					}
				}
			};

			// Run the fetch on the read thread to avoid concurrent access of the principal data structures
			final MobileSubscriber currentSubscriber = this.getSubscriber(); // ensure it is current
			runOnHandler(new Runnable()
			{
				@Override
				public void run()
				{
					UpdateHandler handler = updateApi;
					EngineStore store = settings;
					NetworkContextMonitor monitor = networkContext;
					String deviceGuid = getGuid();
					Gson gson = new Gson();
					UpdateRequest request = new UpdateRequest();
					request.mOsVersion = "Android OS " + Build.VERSION.RELEASE;
					request.mMdmVersion = store.getString("mdmversion", null);
					request.mMdmPackage = UpdateHandler.getContext().getPackageName();
					// Reads the monitor's current subscriber, not currentSubscriber captured
					// above. A missing home or serving network leaves those fields null.
					MobileNetwork homeNetwork = monitor.mobileSubscriber.getHomeNetwork();
					request.mSimMcc = homeNetwork == null ? null : homeNetwork.getMcc();
					request.mSimMnc = homeNetwork == null ? null : homeNetwork.getMnc();
					MobileNetwork servingNetwork = monitor.mobileNetwork;
					request.mOperatorMcc = servingNetwork == null ? null : servingNetwork.getMcc();
					request.mOperatorMnc = servingNetwork != null ? servingNetwork.getMnc() : null;
					Context context = UpdateHandler.getContext();
					context.getPackageManager();
					String installerPackage = DeviceUtils.getInstallerPackageName(context, context.getPackageName());
					request.mInstallerPackage = installerPackage;
					// The label is only looked up when an installer package is known.
					if (!TextUtils.isEmpty(installerPackage))
					{
						request.mIsInstallerPackagePresent = DeviceUtils.getApplicationLabel(context, installerPackage) != null;
					}
					request.mDefaultInstallerPackage = StringUtils2.getDefaultMarketPackage(context);
					request.mGuid = deviceGuid;

					boolean submitted;
					final String json = gson.toJson(request);
					if (json == null)
					{
						submitted = false;
					}
					else
					{
						RequestDispatcher.submit(ServerConfig.updateCheckUrl, json, new ResponseHandler(listener, handler.new UpdateResponseParser()));
						submitted = true;
					}

					// Nothing could be sent, report a bad request
					if (!submitted)
					{
						listener.onResponseCode(ServerResponseCodeEnum.BadRequest);
					}
				}
			});

			// The time is stored when the request is queued, not when it answers. A failed check
			// still waits a day unless forced. The field is updated as well, so getLastCheckTime
			// does not reload it.
			getPlanRepository().putString("last_check_for_update_time", String.valueOf(currentTime));
			lastUpdateCheckTime = currentTime;
		}
	}
	
	/**
	 * Gets the current singleton instance of its associated {@link Context}
	 */
	@Override
	public final Context getContext()
	{
		return dispatcher.getContext();
	}

	/**
	 * Gets the device's {@link EngineStore}
	 */
	@Override
	public final EngineStore getPlanRepository()
	{
		return dispatcher.getPlanManager();
	}

	/**
	 * Gets the current singleton instance of the device's {@link MobileSubscriber}
	 */
	@Override
	public final MobileSubscriber getSubscriber()
	{
		// The subscriber is refreshed from the monitor on each call.
		subscriber = networkContext.mobileSubscriber;
		return subscriber;	
	}

	/**
	 * Creates or updates the stored {@link Carrier} matching the given one for the home network.
	 * 
	 * @return the stored {@link Carrier}, or {@code null} if nothing was stored
	 */
	@Override
	public final Carrier updateCarrier(final Carrier entity)
	{
		// Apply the new values
		EngineStore repository = getPlanRepository();
		MobileSubscriber subscriber = getSubscriber();
		Carrier result = null;
		boolean success = false;

		// Make sure the subscriber and carrier are correct
		MobileNetwork expected = subscriber == null ? null : subscriber.getHomeNetwork();
		if (expected == null || !expected.equals(entity.getMobileNetwork()))
		{
			// Wrong mnc/mcc - ignore
		}
		else
		{
			// If type and language are same reuse the value
			for (Carrier existing : repository.getCarriers(subscriber))
			{
				if ( existing.getIsRecurring() == entity.getIsRecurring()
						&& StringUtils.isEqual(existing.getIsoLang(), entity.getIsoLang()))
				{
					result = existing;
					break;
				}
			}

			// Create a new record if we could not reuse an existing one
			result = result == null ? new Carrier() : result;

			// Update the carrier record
			result.setMobileNetwork(entity.getMobileNetwork());
			result.setTimestamp(entity.getTimestamp());
			result.setName(entity.getName());
			result.setIsoCountry(entity.getIsoCountry());
			result.setIsoLang(entity.getIsoLang());
			result.setSms(entity.getSms());
			result.setSmsPayload(entity.getSmsPayload());
			result.setTel(entity.getTel());
			result.setTelCode(entity.getTelCode());
			result.setIsToll(entity.getIsToll());
			result.setIsRecurring(entity.getIsRecurring());
			
			// An id of 0 marks a record not yet stored, so it is inserted; any other id is
			// updated.
			success = result.getId() == 0 ? repository.insertCarrier(result) : repository.updateCarrier(result);
		}

		new StringBuilder()
			.append("Created / updated Carrier record: ")
			.append(result)
			.toString();

		return !success ? null : result;
	}

	/**
	 * Notifies the callback of the fetched carrier details.
	 * 
	 * @param listener
	 * @param carriers
	 */
	private static void notifyCarriers(final ICallback listener, final List<Carrier> carriers)
	{
		// A RemoteException from the callback is logged and swallowed, so a failing client does
		// not abort the worker thread.
		try
		{
			listener.onFetchedCarrierDetails(carriers);
		}
		catch (RemoteException e)
		{
			Logger.log("AngelFishManager", Logger.format("Error responding to fetchCarrierDetails [%s]", e.getMessage()));
		}
	}

	/**
	 * Lets us know if we need to refresh the {@link Carrier} data.
	 * 
	 * @param carriers
	 *            A {@link List} of {@link Carrier}
	 * @return {@code true} if we need to refresh the data; {@code false} otherwise
	 */
	private static boolean needsRefresh(List<Carrier> carriers)
	{
		// Do we have a list of carriers? if not we need to update
		boolean needsUpdate = carriers.size() == 0;
		
		if (!needsUpdate)
		{
			// If we have a list of carriers are any of the carriers too old?
			long curDate = System.currentTimeMillis();
			for (Carrier cur : carriers)
			{
				long diff = curDate - cur.getTimestamp().getTime();		
				if (diff > 12 * 60 * 60 * 1000L || diff < 0)
				{
					// we have some old carrier data - update
					needsUpdate = true;
					break;
				}
			}
		}
		
		return needsUpdate;
	}

	/**
	 * Gets the time this device last checked for an update
	 * 
	 * @return
	 */
	private long getLastCheckTime()
	{
		EngineStore settings = getPlanRepository();
		
		// 0 means not loaded yet. After the first load the field is used without reading the store
		// again.
		if (lastUpdateCheckTime == 0)
		{
			this.lastUpdateCheckTime = settings.getLong("last_check_for_update_time", 0L);
			if (this.lastUpdateCheckTime == 0)
			{
				// We have yet to check for an update so set the 'time' of last check to now
				// so that we don't hit the server every time        	
				long currentTime = System.currentTimeMillis();
				settings.putString("last_check_for_update_time", String.valueOf(currentTime));

				lastUpdateCheckTime = currentTime;
			}
		}

		return lastUpdateCheckTime;
	}
	
	/**
	 * Determines if at large string is larger (newer) than the smaller string
	 *
	 * For example, if one was to call:<br>
	 * <i>isNewerVersion("4.13.21", "4.13.20")</i> <br>
	 * then the method would return {@code true}
	 *
	 * @return {@code true} if largeString is larger than smallString; {@code false} otherwise
	 */
	private static boolean isNewerVersion(final String largeString, final String smallString)
	{
	    boolean retValue = true;
	    
	    // Any empty string is not newer than anything else
	    // Assume the any large/small version string begins with a number (otherwise it's not a version at all)
	    if (TextUtils.isEmpty(largeString) || !Character.isDigit(largeString.charAt(0)))
	    {
	        retValue = false;
	    }
	    else if (TextUtils.isEmpty(smallString) || !Character.isDigit(smallString.charAt(0)))
        {
            retValue = false;
        }
	    
	    if (retValue)
	    {
    	    //Take out anything after the '-'
    	    final String[] splitVersion = TextUtils.split(smallString, "-");
    	    final String targetSmallString = splitVersion[0];
    	    final String targetLargeString = TextUtils.split(largeString, "-")[0];
    	    
    	    // The idea here is that if the second string is larger than any segment in the first then it is "larger"
        	final String[] smallSegments = targetSmallString.split("\\.");
        	final String[] largeSegments = targetLargeString.split("\\.");
        	
        	final int shortestLength = Math.min(largeSegments.length, smallSegments.length);
        	
        	int diffIndex = 0;
        	// diffIndex stops at the first differing segment, or at the end of the shorter
        	// version.
        	while (diffIndex < shortestLength && smallSegments[diffIndex].equals(largeSegments[diffIndex])) 
        	{
        		diffIndex++;
        	}
        	
        	try 
        	{
        	    // If we encountered differences in major versions return that
        	    if (diffIndex < smallSegments.length && diffIndex < largeSegments.length)
        	    {
        	        retValue = Integer.valueOf(largeSegments[diffIndex]).compareTo(Integer.valueOf(smallSegments[diffIndex])) > 0;
        	    }
        	    else
        	    {
        	        // When we get here string must be something like 5.1 vs 5
        	        // size 2 - size 1 > 0, means string 1 was bigger
        	        retValue = largeSegments.length - smallSegments.length > 0;
        	    }
        	}
        	catch (NumberFormatException ex)
        	{
        	    Logger.log("AngelFishManager", "Caught a NumberFormatException when comparing versions. ex: " + ex.getMessage());
        	    retValue = false;
        	}
	    }
        	
        return retValue;
	}

    /**
     * Place the {@link Runnable} received onto the processing thread of the {@link CarrierManager} to be executed
     * 
     * @param action
     *            The {@link Runnable} to be executed on the {@link CarrierManager} processing thread
     */
    private void runOnHandler(final Runnable action)
    {
        // Already on the worker thread the action runs inline, before this returns; otherwise it
        // is posted and runs later.
        if (Thread.currentThread() != CarrierManager.this.mThread)
        {
            CarrierManager.this.getHandler().post(action);
        }
        else
        {
            action.run();
        }
    }
}
