package com.velnovel.android.da.service.engine.component.ipport;

import android.os.Environment;
import android.os.Message;

import com.velnovel.android.da.common.util.FormatUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.service.engine.component.ListenerWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.core.types.ToggleState;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.ForegroundAppMonitor;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Time-periodic collector for IP port usage
 * The timer which triggers data collection is active only when the screen is on.
 */

public class IpPortCollector extends ListenerWorker
{
    private static volatile IpPortCollector instance;

    private static final String lineSeparator = System.getProperty("line.separator");

    private IpPortFactory ipPortFactory;

    private Map<String, IpPortEntry> ipv4Entries;
    private Map<String, IpPortEntry> ipv6Entries;

    private File dumpDirectory;
    private File ipv4File;
    private File ipv6File;

    /**
     * Periodic timer that triggers the collection
     */
    private TimerConfig periodicTimer;

    /**
     * Timer Manager to handle the periodic timer
     */
    private TimerManager timerManager;

    /**
     * Object to hold reference to the screen state monitor
     */
    private ScreenStateMonitor screenStateMonitor;

    private InstalledPackageMonitor installedPackageMonitor;

    private ForegroundAppMonitor foregroundAppMonitor;

    /**
     * The screen state listener reacts to the device screen activity by
     * toggling the running state of the periodic timer.
     */
    private ScreenStateListener screenStateListener = new ScreenStateListener()
    {
        @Override
        public void onScreenOn()
        {
            if (getScreenState() == ToggleState.On)
            {
                sendMessage(2, null);
            }
        }

        @Override
        public void onScreenOff()
        {
            if (getScreenState() == ToggleState.Off)
            {
                sendMessage(3, null);
            }
        }
    };

    public boolean isRunning = false;

   /**
     * Defines the intervals used by the timer.
     */
    private static final long CollectPeriod = TimeUnit.SECONDS.toMillis(1L);

    /**
     * Default Contructor
     */
    private IpPortCollector() {}


    /**
     * Get the static instance of the worker.
     * 
     * @return IpPortCollector object instance
     */
    public static IpPortCollector getInstance()
    {
        if (null == instance)
        {
            synchronized (IpPortCollector.class)
            {
                if (null == instance)
                {
                    instance = new IpPortCollector();
                }
            }
        }

        return instance;
    }

    @Override
    public void start(Engine engine)
    {
        isRunning = true;

        super.start(engine);
        super.dispatch(MonitorType.ScreenStateMonitor, this.screenStateListener, true);
        setTimerState(getScreenState());
    }


    @Override
    public void stop()
    {

        if (isRunning)
        {
            stopAndWait();

            TimerConfig timer = this.getPeriodicTimer();
            if (null != timer)
            {
                this.getTimerManager().stopTimer(timer);
                this.getTimerManager().removeTimer(timer);
            }

            super.dispatch(MonitorType.ScreenStateMonitor, this.screenStateListener, false);
            this.periodicTimer = null;
            this.timerManager = null;
            this.screenStateMonitor = null;

            super.stop();

            isRunning = false;
        }
    }

    @Override
    protected void processMessage(Message msg)
    {
        super.processMessage(msg);
        
        Logger.format("--> processMessage(%d)", msg.what);
        switch (msg.what)
        {
            // periodic timer ticked
            case 1:
            {
                if (this.foregroundAppMonitor == null)
                {
                    this.foregroundAppMonitor = (ForegroundAppMonitor)this.dispatcher.getMonitor(MonitorType.ForegroundAppMonitor);
                }

                AppVersion foregroundApp = this.foregroundAppMonitor.foregroundApp;
                if (ipPortFactory == null)
                {
                    ipPortFactory = new IpPortFactory();
                }

                IpPortFactory ipPortFactory = this.ipPortFactory;
                List<IpPortSnapshot> snapshots = new ArrayList<IpPortSnapshot>();
                snapshots.add(ipPortFactory.readSnapshot(IpVersion.Ipv4));
                snapshots.add(ipPortFactory.readSnapshot(IpVersion.Ipv6));

                for (IpPortSnapshot snapshot : snapshots)
                {
                    dumpEntries(snapshot.ipVersion == IpVersion.Ipv4 ? getIpv4Entries() : getIpv6Entries(), snapshot, foregroundApp);
                }
                break;
            }
            // screen turned on
            case 2:
            {
                setTimerState(ToggleState.On);
                break;
            }
            // screen turned off
            case 3:
            {
                setTimerState(ToggleState.Off);
                break;
            }
            default:
            {
                Logger.warn("IpPortCollector", Logger.format("[%d] was unexpected", msg.what));
                break;
            }
        }
    }

    /**
     * Get/create the timer manager.
     * 
     * @return Timer manager instance
     */
    private TimerManager getTimerManager()
    {
        if (null == this.timerManager)
        {
            this.timerManager = this.dispatcher.getTimerManager();
        }
        return this.timerManager;
    }

    /**
     * Get/create the periodic timer
     * 
     * @return Periodic timer object
     */
    private TimerConfig getPeriodicTimer()
    {
        if (null == this.periodicTimer)
        {
            this.periodicTimer = TimerManager.createPeriodicTimer((new TimerTask2(this.getHandler(), 1)), CollectPeriod,
                    CollectPeriod);
        }
        return this.periodicTimer;
    }

    private File getDumpDirectory()
    {
        if (this.dumpDirectory == null)
        {
            this.dumpDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/ip/");
            this.dumpDirectory.mkdirs();
        }
        return this.dumpDirectory;
    }

    private Map<String, IpPortEntry> getIpv4Entries()
    {
        if (ipv4Entries == null)
        {
            ipv4Entries = new HashMap<String, IpPortEntry>();
        }
        return ipv4Entries;
    }

    private Map<String, IpPortEntry> getIpv6Entries()
    {
        if (ipv6Entries == null)
        {
            ipv6Entries = new HashMap<String, IpPortEntry>();
        }
        return ipv6Entries;
    }

    private void setTimerState(ToggleState value)
    {
        TimerConfig timer = this.getPeriodicTimer();
        Logger.format("<--> enableOrDisablePeriodicTimer(%s)", value.name());

        switch (value)
        {
            case On:
            {
                // start the timer
                this.getTimerManager().startTimerAligned(timer, false);
                break;
            }
            case Off:
            {
                // stop the timer
                this.getTimerManager().stopTimer(timer);
                break;
            }
        }
        this.getIpv4Entries().clear();
        this.getIpv6Entries().clear();
    }

    /**
     * Return the screen usage state. Test whether the screen usage state has
     * been initialized and then query it.
     * 
     * @return The current screen usage state
     */
    private ToggleState getScreenState()
    {
        ToggleState result = ToggleState.Unknown;
        if (null == this.screenStateMonitor)
        {
            this.screenStateMonitor = (ScreenStateMonitor) this.dispatcher.getMonitor(MonitorType.ScreenStateMonitor);
        }
        if (null != this.screenStateMonitor)
        {
            result = this.screenStateMonitor.screenState;
        }
        return result;
    }

    private void dumpEntries(Map<String, IpPortEntry> previousEntries, IpPortSnapshot snapshot, AppVersion foregroundApp)
    {
        List<String> keysToDump = new ArrayList<String>();
        // on the first run, only remember the current snapshot entries without dumping them
        boolean dumpAll = previousEntries.size() == 0;
        for (IpPortEntry snapshotEntry : snapshot.entries)
        {
            String snapshotKey = FormatUtils.format("%s|%s|%d|%d", snapshotEntry.localAddress, snapshotEntry.remoteAddress, snapshotEntry.uid, snapshotEntry.inode);

            if (!previousEntries.containsKey(snapshotKey))
            {
                previousEntries.put(snapshotKey, snapshotEntry);

                keysToDump.add(snapshotKey);
            }
        }

        if (!dumpAll)
        {
            StringBuilder builder = new StringBuilder();
            for (String key : keysToDump)
            {
                IpPortEntry entry = previousEntries.get(key);
                if (this.installedPackageMonitor == null)
                {
                    this.installedPackageMonitor = (InstalledPackageMonitor)this.dispatcher.getMonitor(MonitorType.InstalledPackageMonitor);
                }
                InstalledPackageMonitor packages = this.installedPackageMonitor;
                AppVersion appVersion = packages.getAppVersion(entry.uid);

                builder.append(FormatUtils.format("%d,%s,%s,%s,%d,%s,%d,%s,%s",
                    snapshot.timestamp,
                    appVersion == null ? "[null]" : appVersion.getLocalizedDisplayName(),
                    appVersion == null ? "[null]" : appVersion.getApp().getPackageName(),
                    IpPortEntry.parseHost(entry.localAddress),
                    IpPortEntry.parsePort(entry.localAddress),
                    IpPortEntry.parseHost(entry.remoteAddress),
                    IpPortEntry.parsePort(entry.remoteAddress),
                    String.valueOf(foregroundApp == null ? false : foregroundApp.equals(appVersion)),
                    lineSeparator
                ));
            }

            if (builder.length() > 0)
            {
                File dumpFile;
                if (snapshot.ipVersion == IpVersion.Ipv4)
                {
                    if (this.ipv4File == null)
                    {
                        this.ipv4File = new File(getDumpDirectory() + "/ipv4.csv");
                    }
                    dumpFile = this.ipv4File;
                }
                else
                {
                    if (this.ipv6File == null)
                    {
                        this.ipv6File = new File(getDumpDirectory() + "/ipv6.csv");
                    }
                    dumpFile = this.ipv6File;
                }
                String content = builder.toString();

                try
                {
                    FileWriter fileWriter = new FileWriter(dumpFile, true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(content);
                    bufferedWriter.close();
                }
                catch (Exception ex)
                {
                    Logger.format("<--> dumpToFile(%s)", ex.getMessage());
                }
            }
        }
    }
}
