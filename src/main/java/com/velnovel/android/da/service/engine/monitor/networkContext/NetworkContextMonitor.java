/*
 * Keeps a live picture of the device's SIM, mobile network, Wi-Fi and tethering state in one
 * shared NetworkContextState, and records the matching MobileNetwork, MobileSubscriber and
 * WifiNetwork rows through the engine's EngineStore. A single instance is created lazily. start()
 * fetches the system services, reads the tether patterns, detects an active hotspot, runs the
 * three update methods and then creates a NetworkContextReceiver. Routed intents arrive through
 * processMessage and handleIntent, which refresh the state and call the NetworkContextListener
 * callbacks held in the inherited items list. The update methods lock on networkContextState, and
 * every method that reads the state needs start() to have run first.
 */
package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnovel.android.da.common.util.HashUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.NumberUtils;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.http.ServiceHttpClient;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.monitor.Monitor;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkContextMonitor extends Monitor
{
    private static final String LOG_TAG = "NetworkContextMonitor";

    /**
     * The endpoint that decides whether a connected Wi-Fi network counts as public; it is built
     * once, when the class loads, from the ServerConfig scheme and host.
     */
    private static final String serverUrl = ServerConfig.scheme + "://" + ServerConfig.wifiTestUrl;

    public TelephonyManager                           telephonyManager;
    public WifiManager                                wifiManager;

    /**
     * Set only by the two append...NetworkInterfaceTypes methods, so it keeps its last value until
     * populateInterfaceMap runs again.
     */
    public boolean                                    vpnActive;
    /**
     * Maps an interface name to its InterfaceType; populateInterfaceMap replaces the whole map on
     * each call, and the map stays null until the first call.
     */
    public Map<String, InterfaceType>                 interfaceTypes;
    private ConnectivityManager                       connectivityManager;
    private NetworkContextReceiver                    receiver;
    public NetworkContextState                        networkContextState;

    /**
     * Patterns read through reflection in start(); each one is matched against interface names to
     * tell USB and Wi-Fi tethering apart, and an empty array means nothing ever matches.
     */
    private String[] tetherableUsbRegexs;
    private String[] tetherableWifiRegexs;

    /**
     * The record for the network currently serving the device, set by updateMobileNetworkState
     * only when a subscriber id is known and the MCC is a positive number.
     */
    public MobileNetwork                              mobileNetwork;
    /**
     * The record for the SIM's own operator, taken from the SIM MCC/MNC; it becomes the home
     * network of any newly created MobileSubscriber.
     */
    private MobileNetwork                             simNetwork;
    /**
     * The subscriber last chosen by updateSimState; it is compared with equals() to decide whether
     * the subscriber changed.
     */
    public MobileSubscriber                           mobileSubscriber;
    /**
     * The WifiNetwork for the current BSSID, or null when no BSSID is reported.
     */
    public WifiNetwork                                wifiNetwork;

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile NetworkContextMonitor              instance;

    private NetworkContextMonitor ()
    {
    }

    /**
     * Lazy singleton: the first check skips the lock once the instance exists, and the second
     * check inside the lock stops two threads that race past the first check from each creating an
     * instance.
     */
    public static NetworkContextMonitor getInstance ()
    {
        if (instance == null)
        {
            synchronized (NetworkContextMonitor.class)
            {
                if (instance == null)
                {
                    instance = new NetworkContextMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * Order matters here: the services must be fetched before getTetherRegexs and the hotspot
     * check use them, and the receiver is created last so that no intent is handled before the
     * state exists.
     */
    @Override
    public final void start (Engine engine)
    {
        super.start(engine);

        // Each of the three managers is fetched from the engine context, so start() must run
        // before any update or getter method.
        telephonyManager = (TelephonyManager) engine.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) engine.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) engine.getContext().getSystemService(Context.WIFI_SERVICE);

        networkContextState = new NetworkContextState();

        // Clear Mobile Network and Subscriber
        mobileNetwork = null;
        simNetwork = null;
        mobileSubscriber = null;

        // Clear Wifi Network
        wifiNetwork = null;

        // Method names are resolved by reflection on ConnectivityManager; if a lookup fails, the
        // field gets an empty array and no interface will match.
        tetherableUsbRegexs = getTetherRegexs("getTetherableUsbRegexs");
        tetherableWifiRegexs = getTetherRegexs("getTetherableWifiRegexs");

        // isWifiApEnabled is looked up by reflection; when the lookup fails, the hotspot check is
        // skipped and wifiTethered keeps its default value.
        Method wifiApId = null;

        try
        {
            wifiApId = wifiManager.getClass().getMethod("isWifiApEnabled");
        }
        catch (NoSuchMethodException e)
        {
            Logger.info(LOG_TAG, "isWifiApEnabled NoSuchMethodException: " + e.getMessage());
        }

        // A hotspot that is already on when start() runs produces no tether broadcast, so its
        // interface is found here by matching the interface names against the Wi-Fi tether
        // patterns.
        if (wifiApId != null)
        {
            boolean wifiApEnabled = false;

            try
            {
                Object o = wifiApId.invoke(wifiManager);
                // A null return from the reflective call counts as not enabled.
                wifiApEnabled = o != null ? (Boolean) o : false;
            }
            catch (IllegalArgumentException e)
            {
                Logger.info(LOG_TAG, "isWifiApEnabled IllegalArgumentException: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                Logger.info(LOG_TAG, "isWifiApEnabled IllegalAccessException: " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                Logger.info(LOG_TAG, "isWifiApEnabled InvocationTargetException: " + e.getMessage());
            }
            finally
            {
                // This runs in finally, so an invoke that throws still reaches it, with
                // wifiApEnabled left false and the loop below skipped.
                if (wifiApEnabled)
                {
                    List<String> interfaces = DataUsageCollector.getInterfaceNames(this.engine.getContext());

                    for (String iface : interfaces)
                    {
                        boolean found = false;

                        for (String regex : tetherableWifiRegexs)
                        {
                            if (iface.matches(regex))
                            {
                                found = true;
                                break;
                            }
                        }

                        // Only the first interface that matches any Wi-Fi pattern is recorded, for
                        // example wlan0 when it is listed before a second match.
                        iface = found ? iface : null;

                        if (iface != null)
                        {
                            networkContextState.wifiTethered = true;
                            networkContextState.wifiInterface = iface;

                            break;
                        }
                    }
                }
            }
        }

        // The SIM is read first because updateMobileNetworkState compares against simCountryIso
        // and simMcc, and it only creates a mobile network record once a subscriberId has been
        // set.
        updateSimState();
        updateMobileNetworkState();
        updateWifiState();

        // Replaces any earlier receiver, so calling start() twice leaves only one receiver active.
        updateReceiver(true);
    }
    /**
     * After stop() the state and the managers are null, so the getters and update methods must not
     * be called until start() runs again.
     */
    @Override
    public final void stop ()
    {
        // Waits for the message handling to finish before the fields it uses are cleared.
        stopAndWait();

        wifiNetwork = null;
        mobileSubscriber = null;
        mobileNetwork = null;
        simNetwork = null;
        networkContextState = null;
        wifiManager = null;
        connectivityManager = null;
        telephonyManager = null;

        // Passing false only stops and drops the current receiver.
        updateReceiver(false);

        super.stop();
    }

    /**
     * The old receiver is always stopped first, so there is never more than one receiver at a
     * time.
     */
    private void updateReceiver (boolean start)
    {
        // Stop the old receiver.
        if (receiver != null)
        {
            receiver.stop();
            receiver = null;
        }

        if (start)
        {
            receiver = new NetworkContextReceiver(engine);
        }
    }

    /**
     * Message code 1 refreshes the state but notifies listeners only when something changed; code
     * 1001 takes the intent queued by the base class and handles it.
     */
    @Override
    protected final void processMessage (Message msg)
    {
        super.processMessage(msg);

        switch (msg.what)
        {
            case 1:
            {
                notifyStateChanged(true);
                break;
            }
            // A routed intent is waiting.
            case 1001:
            {
                handleIntent(getIntent());
                break;
            }
            default:
            {
                // Noop.
                break;
            }
        }
    }

    /**
     * Entry point for every routed broadcast; connectivity and RAT changes refresh all state and
     * always notify listeners, tether changes update only the tether fields, and SIM changes
     * update only the SIM and subscriber.
     */
    @Override
    public final void handleIntent (Intent intent)
    {
        Logger.log(LOG_TAG, "handleIntent. intent: " + intent);

        // An action that is not mapped to a known type lands in the default branch and is only
        // logged.
        IntentTypeEnum intentType = IntentTypeEnum.fromAction(intent.getAction());

        switch (intentType)
        {
            case ConnectivityChanged:
            case RatStateChanged:
            {
                connectivityManager.getActiveNetworkInfo();
                // Passing false forces listener notification even when none of the three updates
                // reports a change.
                notifyStateChanged(false);
                break;
            }
            case TetherStateChanged:
            {
                handleTetherStateChanged(intent);
                break;
            }
            // Only the SIM part is refreshed here; updateSimState sends its own onSimChanged
            // callback when the subscriber changes.
            case SimStateChanged:
            {
                updateSimState();

                Logger.log(LOG_TAG, "Current ActiveNetworkContextState - " + networkContextState);
                break;
            }
            default:
            {
                // This is unexpected.
                Logger.warn(
                        LOG_TAG,
                        Logger.format("Unexpected intent type: %s", intentType.name())
                        );
                break;
            }
        }
    }

    /**
     * Rebuilds interfaceTypes and vpnActive from scratch; any exception is logged, and the map is
     * left holding whatever entries were added before it.
     */
    public final void populateInterfaceMap ()
    {
        interfaceTypes = new HashMap<String, InterfaceType>();

        try
        {
            // API 21 and later can list every Network directly; older releases fall back to a
            // reflective lookup for each network type.
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                appendLollipopNetworkInterfaceTypes(interfaceTypes);
            }
            else
            {
                appendPreLollipopNetworkInterfaceTypes(interfaceTypes);
            }
        }
        catch (Exception exception)
        {
            Logger.info(
                    LOG_TAG,
                    Logger.format("Problem populating network interface map [%s]", exception.getMessage())
                    );
        }
    }

    /**
     * Walks all current networks and records each interface name under its InterfaceType, skipping
     * Unknown types; vpnActive becomes true if any network has the VPN type.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void appendLollipopNetworkInterfaceTypes (Map<String, InterfaceType> types)
    {
        Logger.format("--> appendLollipopNetworkInterfaceTypes(%d)", types.size());

        Network[] allNetworks = connectivityManager.getAllNetworks();

        boolean isVpnActive = false;

        for (Network network : allNetworks)
        {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // The type is read from NetworkInfo, and only types that InterfaceType maps to
            // something other than Unknown are added to the map.
            InterfaceType interfaceType = InterfaceType.fromType(networkInfo.getType());

            if (interfaceType != InterfaceType.Unknown)
            {
                String interfaceName = linkProperties.getInterfaceName();
                types.put(interfaceName, interfaceType);
            }

            // The VPN check is separate from the map entry, so a VPN is detected even when its
            // type maps to Unknown.
            if (networkInfo.getType() == ConnectivityManager.TYPE_VPN)
            {
                Logger.log(LOG_TAG, "VPN interface found: " + linkProperties.getInterfaceName() + ". STATE: " + networkInfo.getState());

                isVpnActive = true;
            }
        }

        vpnActive = isVpnActive;

        Logger.format("<-- appendLollipopNetworkInterfaceTypes(%d)", types.size());
    }

    /**
     * Probes a fixed list of type codes through the hidden getLinkProperties(int); a type that
     * yields no interface name is skipped entirely and cannot set the VPN flag.
     */
    private void appendPreLollipopNetworkInterfaceTypes (Map<String, InterfaceType> types)
    {
        int[] networkTypes = new int[] { 0, 1, 17 };

        boolean isVpnActive = false;

        Logger.format("--> appendPreLollipopNetworkInterfaceTypes(%d)", types.size());

        // Each type code is asked for its link properties one at a time; a later type with the
        // same interface name overwrites the earlier map entry.
        for (int type : networkTypes)
        {
            LinkProperties lp = getLinkPropertiesForType(type);
            String name = getInterfaceName(lp);

            if (!TextUtils.isEmpty(name))
            {
                // Names starting with p2p are left out of the map, but they can still set the VPN
                // flag.
                if (!name.startsWith("p2p"))
                {
                    types.put(name, InterfaceType.fromType(type));
                }

                if (type == ConnectivityManager.TYPE_VPN)
                {
                    isVpnActive = true;
                }
            }
        }

        vpnActive = isVpnActive;

        Logger.format("<-- appendPreLollipopNetworkInterfaceTypes(%d)", types.size());
    }

    /**
     * Calls getLinkProperties(int) by reflection; any failure is logged and returns null, which
     * getInterfaceName then turns into a null name.
     */
    private LinkProperties getLinkPropertiesForType (int type)
    {
        LinkProperties properties = null;

        try
        {
            Method method = connectivityManager.getClass().getMethod("getLinkProperties", int.class);
            Object o = method != null ? method.invoke(connectivityManager, type) : null;
            properties = o != null ? (LinkProperties) o : null;
        }
        catch (NoSuchMethodException nsme)
        {
            Logger.warn(LOG_TAG, "Method getLinkProperties is not defined");
        }
        catch (Exception exception)
        {
            Logger.warn(LOG_TAG, Logger.format("Error [%s]", exception.getMessage()));
        }

        return properties;
    }

    /**
     * Reads the interface name by reflection and returns null when the properties are null or the
     * call fails.
     */
    private static String getInterfaceName (LinkProperties properties)
    {
        String name = null;

        if (properties != null)
        {
            try
            {
                Method method = properties.getClass().getMethod("getInterfaceName");
                Object o = method != null ? method.invoke(properties) : null;
                name = o != null ? (String) o : null;
            }
            catch (NoSuchMethodException nsme)
            {
                Logger.warn(LOG_TAG, "Method getInterfaceName is not defined");
            }
            catch (Exception exception)
            {
                Logger.warn(LOG_TAG, Logger.format("Error [%s]", exception.getMessage()));
            }
        }

        return name;
    }

    /**
     * Refreshes SIM, mobile and Wi-Fi state and notifies onNetworkStateChanged when something
     * changed or when onlyIfChanged is false; the country ISO values are sent to the engine in
     * either case.
     */
    private void notifyStateChanged (boolean onlyIfChanged)
    {
        // The |= operator evaluates both sides, so all three updates always run even after an
        // earlier one reports a change.
        boolean changed = updateSimState();
        changed |= updateMobileNetworkState();
        changed |= updateWifiState();

        // For example, with onlyIfChanged true and no change, listeners are skipped; with
        // onlyIfChanged false they are always called.
        if (changed || !onlyIfChanged)
        {
            // Notify listeners if there are listeners registered.
            synchronized (items)
            {
                if (items.size() > 0)
                {
                    for (UsageListener listener : items)
                    {
                        ((NetworkContextListener) listener).onNetworkStateChanged();
                    }
                }
            }
        }

        // Hand the SIM and network country ISOs to the engine.
        String simCountryIso = CarrierUtils.getCountryIso(networkContextState.simMcc);
        // The network MCC comes from getNetworkMcc, so it falls back to the stored value, or to
        // -1, when the state has none.
        String networkCountryIso = CarrierUtils.getCountryIso(getNetworkMcc());
        engine.saveSetting(simCountryIso, networkCountryIso);

        Logger.log(LOG_TAG, "Current ActiveNetworkContextState - " + networkContextState);
    }

    /**
     * Reads the list of active tethered interfaces from the broadcast and overwrites all four
     * tether fields, so a tether type missing from the list is cleared.
     */
    private void handleTetherStateChanged (Intent intent)
    {
        ArrayList<String> active = intent.getStringArrayListExtra("activeArray");

        // A missing extra is treated as an empty list, which clears both USB and Wi-Fi tethering.
        active = active != null ? active : new ArrayList<String>();

        Logger.log(LOG_TAG, "activeArray: " + active);

        String usbTetheredInterface = null;
        boolean isUsbTethered = false;

        // Stops at the first active interface that matches any USB pattern; for example, with
        // activeArray [rndis0, wlan0] only rndis0 can become the USB interface.
        for (String group : active)
        {
            for (String regex : tetherableUsbRegexs)
            {
                if (group.matches(regex))
                {
                    usbTetheredInterface = group;
                    isUsbTethered = true;
                    break;
                }
            }

            if (isUsbTethered)
            {
                break;
            }
        }

        String wifiTetheredInterface = null;
        boolean isWifiTethered = false;

        // The same first-match search as above, run separately against the Wi-Fi patterns.
        for (String group : active)
        {
            for (String regex : tetherableWifiRegexs)
            {
                if (group.matches(regex))
                {
                    wifiTetheredInterface = group;
                    isWifiTethered = true;
                    break;
                }
            }

            if (isWifiTethered)
            {
                break;
            }
        }

        // These fields are written without taking the networkContextState lock that the update
        // methods use.
        networkContextState.usbTethered = isUsbTethered;
        networkContextState.usbInterface = usbTetheredInterface;
        networkContextState.wifiTethered = isWifiTethered;
        networkContextState.wifiInterface = wifiTetheredInterface;

        // Tether changes use onNetworkContextChanged, a different callback from the
        // onNetworkStateChanged sent by notifyStateChanged.
        notifyListeners();
    }

    /**
     * Calls a no-argument ConnectivityManager method by its name and returns its String[] result;
     * when the method is missing or the call throws, the error is logged and the empty array is
     * returned.
     */
    private String[] getTetherRegexs (String methodName)
    {
        String[] regexs = new String[0];

        Method method = null;

        try
        {
            method = connectivityManager.getClass().getMethod(methodName);
        }
        catch (NoSuchMethodException nsme)
        {
            Logger.info(LOG_TAG, methodName + " NoSuchMethodException: " + nsme.getMessage());
        }

        if (method != null)
        {
            try
            {
                regexs = (String[]) method.invoke(connectivityManager);
            }
            catch (IllegalArgumentException e)
            {
                Logger.info(LOG_TAG, methodName + " IllegalArgumentException: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                Logger.info(LOG_TAG, methodName + " IllegalAccessException: " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                Logger.info(LOG_TAG, methodName + " InvocationTargetException: " + e.getMessage());
            }
            catch (Exception e)
            {
                Logger.info(LOG_TAG, methodName + " Exception: " + e.getMessage());
            }
        }

        return regexs;
    }

    /**
     * Reads RAT type, operator, connection and roaming state and the network MCC/MNC, saves the
     * changed values to the state and to EngineStore, and returns true if the RAT, connection,
     * roaming or mobile network record changed.
     */
    private boolean updateMobileNetworkState ()
    {
        // Synchronize on the shared network context state.
        synchronized (networkContextState)
        {
            RatEnum ratType = RatEnum.fromTelephonyManagerType(telephonyManager.getNetworkType());
            String operator = telephonyManager.getNetworkOperatorName();
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            String networkOperator = telephonyManager.getNetworkOperator();
            // The operator string is trimmed so that the digit and length checks below see only
            // the MCC and MNC digits.
            networkOperator = networkOperator.trim();

            boolean isMobileConnected = false;
            // Starts from the current roaming value, either the one in the state or the stored
            // one, so it is kept when no rule below decides otherwise.
            boolean isMobileRoaming = isRoaming();

            String mcc = getNetworkMcc();
            String mnc = getNetworkMnc();

            boolean ratChanged;
            boolean connectionStateChanged;
            boolean roamingStateChanged;

            ratChanged = ratType != networkContextState.ratType;

            // An all-digit operator of 4 to 6 characters is split after 3 digits: 31026 gives MCC
            // 310 and MNC 26, and 310260 gives MCC 310 and MNC 260. Any other value keeps the
            // earlier MCC/MNC.
            if (!TextUtils.isEmpty(networkOperator) && TextUtils.isDigitsOnly(networkOperator))
            {
                int networkOperatorSize = networkOperator.length();
                if (networkOperatorSize > 3 && networkOperatorSize < 7)
                {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3, networkOperatorSize);
                }
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // The MCC is used for roaming decisions only when it parses to a positive number,
            // which excludes the -1 fallback.
            boolean isMcc = NumberUtils.parseInt(mcc) > 0;

            if (activeNetworkInfo != null)
            {

                // Only the mobile and WiMAX connection types count as a mobile connection; Wi-Fi
                // or no active network leaves it false.
                switch (activeNetworkInfo.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_WIMAX:
                    {
                        isMobileConnected = true;
                        break;
                    }
                    default:
                    {
                        // Noop.
                        break;
                    }
                }

                Logger.format(
                        "isMobileRoaming = %s, isMobileConnected = %s",
                        String.valueOf(isMobileRoaming),
                        String.valueOf(isMobileConnected)
                        );

                Logger.format(
                        "activeNetworkInfo.getType() = %s, activeNetworkInfo = %s",
                        activeNetworkInfo.getTypeName(),
                        activeNetworkInfo.toString()
                        );
            }

            // A roaming flag from the active network wins; otherwise roaming is worked out by
            // comparing the network country with the SIM country.
            if ((activeNetworkInfo != null && activeNetworkInfo.isRoaming()))
            {
                // Networked is roaming if the info says we're roaming.
                isMobileRoaming = true;
            }
            else
            {
                if ((networkCountryIso == null || networkCountryIso.isEmpty()))
                {
                    // Use the current country ISO if there is none already.
                    networkCountryIso = getNetworkCountryIso();
                }

                // Falls back first to the stored country ISO and then to a lookup by MCC, only
                // when the MCC is a positive number.
                if ((networkCountryIso == null || networkCountryIso.isEmpty()) && isMcc)
                {
                    // Try to look up the ISO with the current MCC.
                    networkCountryIso = CarrierUtils.getCountryIso(NumberUtils.parseInt(mcc));
                }

                // Roaming when the network and SIM country ISOs differ, ignoring case; for example
                // us against US is not roaming, while gb against us is.
                if (networkCountryIso != null && !networkCountryIso.isEmpty())
                {
                    isMobileRoaming = !networkCountryIso.equalsIgnoreCase(networkContextState.simCountryIso);
                }
                else
                {
                    if (isMcc)
                    {
                        // With no country ISO available, roaming is decided by comparing the
                        // network MCC with the SIM MCC as numbers.
                        isMobileRoaming = NumberUtils.parseInt(mcc) != NumberUtils.parseInt(networkContextState.simMcc);
                    }
                }
            }

            // Both change flags are computed before the state is updated below, so they compare
            // the new values with the old ones.
            connectionStateChanged = networkContextState.mobileConnected != isMobileConnected;
            roamingStateChanged = isRoaming() != isMobileRoaming;

            networkContextState.ratType = ratType;
            networkContextState.operatorName = operator;
            networkContextState.mobileConnected = isMobileConnected;

            // Roaming is written to the state and saved only when it differs, so the stored value
            // always matches the last change.
            if (isRoaming() != isMobileRoaming)
            {
                networkContextState.roaming = isMobileRoaming;
                engine.getPlanManager().putString("last_known_roaming_state", String.valueOf(isMobileRoaming));
            }
            // MCC, MNC and country ISO are each compared with the current value (the state or the
            // stored fallback) and saved only when they differ.
            if (!TextUtils.equals(mcc, getNetworkMcc()))
            {
                networkContextState.mcc = mcc;
                engine.getPlanManager().putString("last_known_network_mcc", mcc);
            }
            if (!TextUtils.equals(mnc, getNetworkMnc()))
            {
                networkContextState.mnc = mnc;
                engine.getPlanManager().putString("last_known_network_mnc", mnc);
            }
            if (!TextUtils.equals(networkCountryIso, getNetworkCountryIso()))
            {
                networkContextState.countryIso = networkCountryIso;
                engine.getPlanManager().putString("last_known_network_country_iso", networkCountryIso);
            }

            Logger.format(
                    "ratChanged: %s, connectionStateChanged: %s, roamingStateChanged: %s",
                    String.valueOf(ratChanged),
                    String.valueOf(connectionStateChanged),
                    String.valueOf(roamingStateChanged)
                    );

            boolean mobileNetworkChanged = false;

            // Lookup or create a new MobileNetwork instance from the database.
            MobileNetwork network = null;
            // These are read again after the updates above, so the record lookup uses the values
            // just saved.
            String MCC = getNetworkMcc();
            String MNC = getNetworkMnc();
            String isoCountryCode = getNetworkCountryIso();

            // A network record is looked up or created only once a subscriber id exists and the
            // MCC is a positive number; an MNC that is not numeric is passed as -1.
            if (networkContextState.subscriberId != null && StringUtils.isNumeric(MCC) && Integer.valueOf(MCC) > 0)
            {
                network = getOrCreateMobileNetwork(MCC,
                        StringUtils.isNumeric(MNC) ? MNC : "-1",
                                isoCountryCode
                        );
            }

            // A failed lookup leaves mobileNetwork as it was and does not count as a change.
            if (network != null && !network.equals(mobileNetwork))
            {
                mobileNetwork = network;
                mobileNetworkChanged = true;
            }

            // The MCC, MNC and country ISO updates above do not count as a change on their own
            // unless the network record changes too.
            return mobileNetworkChanged
                    || ratChanged
                    || connectionStateChanged
                    || roamingStateChanged;
        }
    }

    /**
     * Copies the current BSSID, SSID and connection flag into the state, finds or creates the
     * matching WifiNetwork and returns whether it differs from the previous one; for a connected
     * network whose public flag is not yet set, it may start an asynchronous check.
     */
    private boolean updateWifiState ()
    {
        // Get information about the current state of the wifi network.
        String bssid = null;
        String ssid = null;

        boolean isConnected = false;

        synchronized (networkContextState)
        {
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info != null)
            {
                bssid = info.getBSSID();
                ssid = info.getSSID();

                NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isConnected = ni != null ? ni.isConnected() : false;
            }

            // Persist the bssid, ssid, and isPublic in the
            // NetworkContextState.
            networkContextState.wifiBssid = bssid;
            networkContextState.wifiSsid = ssid;
            // The state's wifiPublic is always reset to false here; the public flag found later is
            // stored only on the WifiNetwork record.
            networkContextState.wifiPublic = false;
            networkContextState.wifiConnected = isConnected;

            // Cache the current EngineStore reference.
            final EngineStore benefitPlanManager = engine.getPlanManager();

            boolean wifiNetworkChanged = false;

            // Create a final WifiNetwork instance to use as the server result
            // handle.
            final WifiNetwork network;

            // An empty BSSID means no Wi-Fi, and it counts as a change only when a network was
            // known before.
            if (TextUtils.isEmpty(networkContextState.wifiBssid))
            {
                // Clear the wifiNetwork if the bssid is null/empty.
                network = null;
                wifiNetworkChanged = wifiNetwork != null;
            }
            else
            {
                // Get a reference to the wifi SSID, or an empty string.
                String networkSsid = networkContextState.wifiSsid != null ? networkContextState.wifiSsid : "";

                // Attempt to find an existing network by bssid and ssid.
                WifiNetwork existingNetwork = benefitPlanManager.findWifiNetwork(networkContextState.wifiBssid, networkSsid);

                // A new record is not saved here; it is saved only by one of the saveWifiNetwork
                // calls below.
                if (existingNetwork == null)
                {
                    // If an existing network was not found, create a new one.
                    existingNetwork = new WifiNetwork();
                    existingNetwork.setBssid(networkContextState.wifiBssid);
                    existingNetwork.setSsid(networkSsid);
                }

                network = existingNetwork;

                // A network already marked public is neither checked again nor saved again.
                if (!network.getIsPublic())
                {
                    // Attempt to determine if the wifi is public.
                    if (networkContextState.wifiConnected)
                    {
                        // First, check for another WifiNetwork with the same
                        // SSID. If it's public, then this one must be public as
                        // well.
                        final WifiNetwork wifiNetwork = benefitPlanManager.findWifiNetwork(network.getSsid() != null ? network.getSsid() : "");

                        // Another record with the same SSID that is marked public makes this
                        // network public too, without asking the server.
                        if (wifiNetwork != null && wifiNetwork.getIsPublic())
                        {
                            // Set the WifiNetwork to be public if there is a
                            // Wifi Network with the same SSID that is public.
                            network.setIsPublic(true);
                            saveWifiNetwork(benefitPlanManager, network);
                        }
                        else
                        {
                            // The record is saved as not public right away, and then a GET to
                            // serverUrl runs asynchronously; its callbacks change and save the
                            // same captured network object after this method has returned, without
                            // notifying listeners.
                            network.setIsPublic(false);
                            saveWifiNetwork(benefitPlanManager, network);

                            // If the previous network check was unsuccessful,
                            // check with the server.
                            com.loopj.android.http.AsyncHttpResponseHandler resultHandler = new com.loopj.android.http.AsyncHttpResponseHandler()
                            {
                                /**
                                 * Parse the response string and determine if the network is public.
                                 *
                                 * @param binary Byte array containing the response.
                                 * @return Boolean flag indicating if the network is public or not.
                                 */
                                private boolean parsePublicResponse (byte[] binary)
                                {
                                    // A response body that is missing, empty or not exactly equal
                                    // to ServerConfig.hashKey makes the network public; only an
                                    // exact match returns false.
                                    boolean isPublic = false;
                                    String responseString = null;

                                    try
                                    {
                                        if (binary != null)
                                        {
                                            responseString = new String(binary, "UTF-8");
                                        }

                                        if (responseString == null || responseString.isEmpty() || !responseString.equals(ServerConfig.hashKey))
                                        {
                                            isPublic = true;
                                        }
                                    }
                                    catch (UnsupportedEncodingException ue)
                                    {
                                        ue.printStackTrace();
                                    }

                                    return isPublic;
                                }

                                // Called on a successful response.
                                @Override
                                public void onSuccess (int statusCode, Header[] headers, byte[] binary)
                                {
                                    // The Wifi Network is public unless stated otherwise.
                                    network.setIsPublic(parsePublicResponse(binary));

                                    // Persist the determination to the database.
                                    saveWifiNetwork(benefitPlanManager, network);

                                    Logger.log(LOG_TAG, "onSuccess. headers: " + headers);
                                    Logger.log(LOG_TAG, "onSuccess. responseString: " + binary);
                                }

                                // Called on a failed response.
                                @Override
                                public void onFailure (int statusCode, Header[] headers, byte[] binary, Throwable error)
                                {
                                    // A 3xx redirect status is judged by its body like a success;
                                    // any other failure marks the network as not public.
                                    if (statusCode >= 300 && statusCode < 400)
                                    {
                                        // The Wifi Network is public unless stated otherwise
                                        network.setIsPublic(parsePublicResponse(binary));

                                        // Persist the determination to the database.
                                        saveWifiNetwork(benefitPlanManager, network);
                                    }
                                    else
                                    {
                                        // The Wifi Network could not be determined to be public.
                                        network.setIsPublic(false);
                                        saveWifiNetwork(benefitPlanManager, network);
                                    }

                                    Logger.log(LOG_TAG, "onFailure. headers: " + headers);
                                    Logger.log(LOG_TAG, "onFailure. responseString: " + binary);
                                }
                            };
                            // Perform the actual public network check.
                            ServiceHttpClient.get(serverUrl, resultHandler);
                        }
                    }
                    else
                    {
                        // If the wifi is not connected, persist the wifi
                        // network directly.
                        saveWifiNetwork(benefitPlanManager, network);
                    }
                }

                // Uses WifiNetwork.equals, so a change is reported when the record found differs
                // from the previous one.
                wifiNetworkChanged = !network.equals(wifiNetwork);
            }

            // The field is updated even when nothing changed, so it holds the object that the
            // asynchronous callback updates.
            wifiNetwork = network;

            return wifiNetworkChanged;
        }
    }

    /**
     * Reads the SIM when it is ready, looks up or creates its home network and the hashed
     * MobileSubscriber, and saves the subscriber id; it returns true when the SIM network or the
     * subscriber object changed.
     */
    private boolean updateSimState ()
    {
        String mcc = null;
        String mnc = null;
        String operatorName = null;
        String countryIso = null;
        String subscriberId = null;
        String phoneNumber = null;

        boolean simPresent = false;
        boolean simChanged = false;

        // Synchronize on the shared network context state.
        synchronized (networkContextState)
        {
            // The SIM counts as present only when it is ready and its operator code has at least 5
            // characters.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            {
                String networkOperator = telephonyManager.getSimOperator();

                // The code is split after 3 characters: 23415 gives MCC 234 and MNC 15.
                if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 5)
                {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3, networkOperator.length());
                    operatorName = telephonyManager.getSimOperatorName();
                    countryIso = telephonyManager.getSimCountryIso();

                    subscriberId = telephonyManager.getSubscriberId();

                    // When the device gives no subscriber id, one is built from the MCC and MNC,
                    // so a present SIM always has a non-null id.
                    if (subscriberId == null || subscriberId.isEmpty() == true)
                    {
                        subscriberId = HashUtils.buildSubscriberId(mcc, mnc);
                    }

                    phoneNumber = telephonyManager.getLine1Number();

                    simPresent = true;
                }
            }

            // When the SIM is absent, only simPresent is cleared; the earlier SIM fields and
            // subscriberId stay in the state.
            networkContextState.simPresent = simPresent;

            // The SIM network can change only while a SIM is present; otherwise simChanged stays
            // false.
            if (simPresent)
            {
                networkContextState.subscriberId = subscriberId;
                networkContextState.phoneNumber = phoneNumber;
                networkContextState.simMcc = mcc;
                networkContextState.simMnc = mnc;
                networkContextState.simOperatorName = operatorName;
                networkContextState.simCountryIso = countryIso;
                networkContextState.simPresent = true;

                // Lookup or create a new SIM network based on the above state.
                final MobileNetwork network = getOrCreateMobileNetwork(networkContextState.simMcc, networkContextState.simMnc, networkContextState.simCountryIso);

                // If this is a new mobile network then mark the network as changed.
                if (!network.equals(simNetwork))
                {
                    simNetwork = network;
                    simChanged = true;
                }
            }

            // The string -1 stands for no value in every hashed id below, and all the later
            // comparisons rely on that.
            String hashedSubscriberId = null;
            String hashedPhoneNumber = null;
            String md5HashSubscriberId = null;

            // Local references to the subscriber info; the phone number is only used with a subscriber id.
            if (networkContextState.subscriberId != null)
            {
                subscriberId = networkContextState.subscriberId;
                phoneNumber = networkContextState.phoneNumber;
            }
            else
            {
                subscriberId = null;
                phoneNumber = null;
            }

            // Cache a reference to the current EngineStore.
            EngineStore planManager = engine.getPlanManager();

            // Without a subscriber id, the last stored hashed id is reused, or -1 when none was
            // stored.
            if (subscriberId != null)
            {
                hashedSubscriberId = HashUtils.hash(subscriberId);
            }
            else
            {
                // This branch is reached only when the state never had a subscriber id, because an
                // absent SIM keeps the earlier one.
                hashedSubscriberId = planManager.getString("last_known_subscriber_id", "-1");
            }

            if (phoneNumber != null)
            {
                hashedPhoneNumber = HashUtils.hash(phoneNumber);
            }
            else
            {
                hashedPhoneNumber = "-1";
            }

            if (subscriberId != null)
            {
                md5HashSubscriberId = HashUtils.md5Hash(subscriberId);
            }
            else
            {
                md5HashSubscriberId = "-1";
            }

            // The subscriber is looked up by its hashed id; a -1 id finds or creates one shared
            // placeholder subscriber.
            MobileSubscriber mobileSubscriber = planManager.findMobileSubscriber(hashedSubscriberId);

            boolean newSim = false;
            boolean subscriberIdChanged = false;

            // A new subscriber takes simNetwork as its home network, which may be null or a
            // network left over from an earlier SIM.
            if (mobileSubscriber == null)
            {
                // Create a new mobileSubscriber and add it to the database.
                mobileSubscriber = new MobileSubscriber();

                mobileSubscriber.setHashedIMSI(hashedSubscriberId);
                mobileSubscriber.setHashedPhoneNumber(hashedPhoneNumber);

                mobileSubscriber.setHomeNetwork(simNetwork);
                mobileSubscriber.setMD5HashedIMSI(md5HashSubscriberId);

                planManager.saveMobileSubscriber(mobileSubscriber, true);

                // A known subscriber id without a stored subscriber means a new sim.
                if (!hashedSubscriberId.equals("-1"))
                {
                    // Creating a subscriber for a real hashed id counts as a new SIM; the -1
                    // placeholder never does.
                    newSim = true;
                }
            }
            else
            {
                // Get the last-cached SubscriberId.
                String cachedSubscriberId = planManager.getString("subscriber_id", null);

                // Compares against the id saved under subscriber_id, which differs from
                // last_known_subscriber_id because it can also hold -1.
                if (!hashedSubscriberId.equals("-1") && !hashedSubscriberId.equals(cachedSubscriberId))
                {
                    // The IMSI/subscriberId cannot be null (update only if it isn't null and doesn't match).
                    subscriberIdChanged = true;
                }

                // When the stored MD5 value is stale, it is updated in the database and counted as
                // a subscriber id change.
                if (!md5HashSubscriberId.equals("-1") && !md5HashSubscriberId.equals(mobileSubscriber.getMD5HashedIMSI()))
                {
                    // The md5HashedIMSI value isn't current. Update the data model.
                    mobileSubscriber.setMD5HashedIMSI(md5HashSubscriberId);
                    planManager.updateMobileSubscriber(mobileSubscriber);

                    subscriberIdChanged = true;
                }
            }

            boolean subscriberChanged = false;

            // The first call always reports a change, because the field is still null.
            if (!mobileSubscriber.equals(this.mobileSubscriber))
            {
                // Update the instance reference of the MobileSubscriber.
                this.mobileSubscriber = mobileSubscriber;
                subscriberChanged = true;
            }

            // For a -1 id, only subscriber_id is saved; the last-known id, the check-in and the
            // listener callback all need a real id.
            if (newSim || subscriberIdChanged)
            {
                // Update the last-known subscriberId and cause a check-in.
                planManager.putString("subscriber_id", hashedSubscriberId);

                if (!hashedSubscriberId.equals("-1"))
                {
                    planManager.putString("last_known_subscriber_id", hashedSubscriberId);

                    // The check-in is scheduled only while the engine is not running, with NewSim
                    // when the subscriber was just created and SimChange otherwise.
                    if (!engine.isRunning())
                    {
                        // Check in when the engine is not running.
                        CheckInReasonEnum checkInReason = newSim ? CheckInReasonEnum.NewSim : CheckInReasonEnum.SimChange;
                        engine.getPlanManager().scheduleCheckIn(checkInReason);
                    }

                    // Notify Listeners of the change in sim/subscriber state.
                    synchronized (items)
                    {
                        if (items.size() > 0)
                        {
                            for (UsageListener listener : items)
                            {
                                ((NetworkContextListener) listener).onSimChanged(newSim);
                            }
                        }
                    }
                }
            }

            // A subscriber id change with the same subscriber object is reported through
            // onSimChanged only, not through this return value.
            return simChanged || subscriberChanged;
        }
    }

    /**
     * Finds the network by MCC and MNC or inserts a new one; an existing record has its country
     * ISO overwritten when a different non-null ISO is passed, while a null ISO leaves it
     * unchanged.
     */
    private MobileNetwork getOrCreateMobileNetwork (String mcc, String mnc, String countryIso)
    {
        // Use a local copy of the planManager.
        EngineStore planManager = engine.getPlanManager();

        // Attempt to find the existing mobilenetwork, using the given mcc and mnc.
        MobileNetwork mobileNetwork = planManager.findMobileNetwork(mcc, mnc);

        if (mobileNetwork == null)
        {
            // If the mobile network was not already in the database, add it.
            mobileNetwork = new MobileNetwork();

            mobileNetwork.setMcc(mcc);
            mobileNetwork.setMnc(mnc);
            mobileNetwork.setIsoCountryCode(countryIso);

            planManager.insertMobileNetwork(mobileNetwork);
        }
        else
        {
            // If it was already in the database, make sure the country ISO matches what was passed in.
            // If it doesn't, override it using the values passed in...
            if (countryIso != null && !countryIso.equals(mobileNetwork.getIsoCountryCode()))
            {
                // The change is written back with updateMobileNetwork so the stored record matches
                // the returned object.
                mobileNetwork.setIsoCountryCode(countryIso);

                planManager.updateMobileNetwork(mobileNetwork);
            }
        }

        return mobileNetwork;
    }

    /**
     * A record with id 0 is inserted; any other id is updated. Callers rely on this to save both
     * new and existing networks through one call.
     */
    static void saveWifiNetwork (EngineStore planManager, WifiNetwork network)
    {
        if (network.getId() == 0)
        {
            planManager.insertWifiNetwork(network);
        }
        else
        {
            planManager.updateWifiNetwork(network);
        }
    }

    /**
     * Sends onNetworkContextChanged to each listener while holding the items lock; every listener
     * in items must be a NetworkContextListener or the cast fails.
     */
    private void notifyListeners ()
    {
        // Notify listeners if there are listeners registered.
        synchronized (items)
        {
            if (items.size() > 0)
            {
                for (UsageListener usageListener : items)
                {
                    ((NetworkContextListener) usageListener).onNetworkContextChanged();
                }
            }
        }
    }

    /**
     * Reads only the cached state flags, so the result is as current as the last update call.
     */
    public final boolean isAnyConnected ()
    {
        // Return a boolean flag indicating if either the mobile or wifi network is connected.
        return networkContextState.mobileConnected || networkContextState.wifiConnected;
    }

    /**
     * True only while roaming with no Wi-Fi connection.
     */
    public final boolean isMobileRoamingWithoutWifi ()
    {
        // Return whether the mobile network is roaming (without wifi already connected)
        return isRoaming() && !networkContextState.wifiConnected;
    }

    /**
     * The setting defaults to 1 when it is missing, so an absent setting counts as enabled.
     */
    public final boolean isMobileDataEnabled ()
    {
        // Return whether mobile data is enabled in the system settings.
        return Settings.Secure.getInt(engine.getContext().getContentResolver(), "mobile_data", 1) == 1;
    }

    /**
     * A null roaming value in the state, as before any roaming change, falls back to the stored
     * last_known_roaming_state, which defaults to false.
     */
    public final boolean isRoaming ()
    {
        Boolean roaming = networkContextState.roaming;
        return roaming == null ? engine.getPlanManager().getBoolean("last_known_roaming_state", false) : roaming;
    }

    /**
     * An empty or null ISO in the state falls back to the stored value, which defaults to an empty
     * string.
     */
    public final String getNetworkCountryIso ()
    {
        String countryIso = networkContextState.countryIso;
        return TextUtils.isEmpty(countryIso) ? engine.getPlanManager().getString("last_known_network_country_iso", "") : countryIso;
    }

    /**
     * An empty or null MCC falls back to the stored value, or to -1 when none is stored.
     */
    private String getNetworkMcc ()
    {
        String mcc = networkContextState.mcc;
        return TextUtils.isEmpty(mcc) ? engine.getPlanManager().getString("last_known_network_mcc", "-1") : mcc;
    }

    /**
     * Works like getNetworkMcc, but for the MNC, with the same -1 default.
     */
    private String getNetworkMnc ()
    {
        String mnc = networkContextState.mnc;
        return TextUtils.isEmpty(mnc) ? engine.getPlanManager().getString("last_known_network_mnc", "-1") : mnc;
    }
}
