package com.velnovel.android.da.service.engine.monitor.packages;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;

import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.market.MarketTypeResolver;
import com.velnovel.android.da.service.engine.monitor.Monitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Resolves uids and package names to the stored AppVersion of the installed version (stored on
 * first sight), including the pseudo apps of SuperApps (OS services, tethering, untracked usage),
 * and tells listeners when packages are added, removed or replaced.
 */
public class InstalledPackageMonitor extends Monitor {

    private static final String TAG = "InstalledPackageMonitor";

    private static volatile InstalledPackageMonitor instance;

    private final Map<String, AppVersion> versionsByPackage = new HashMap<String, AppVersion>();
    private final Map<Integer, AppVersion> versionsByUid = new HashMap<Integer, AppVersion>();

    private InstalledPackageMonitor() {
    }

    public static InstalledPackageMonitor getInstance() {
        if (instance == null) {
            synchronized (InstalledPackageMonitor.class) {
                if (instance == null) {
                    instance = new InstalledPackageMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public final void start(Engine engine) {
        super.start(engine);
        clearCache(null);
    }

    @Override
    public final void stop() {
        stopAndWait();
        clearCache(null);
        super.stop();
    }

    /**
     * The app version of the uid (the first package of a shared uid), or null if no package has it.
     */
    public final synchronized AppVersion getAppVersion(int uid) {
        AppVersion appVersion = versionsByUid.get(uid);
        if (appVersion == null) {
            String packageName = null;
            for (SuperApps.SuperAppEnum superApp : SuperApps.SuperAppEnum.values()) {
                if (superApp.getUid() == uid) {
                    packageName = superApp.getPackageName();
                }
            }
            if (packageName == null) {
                String[] packages = getContext().getPackageManager().getPackagesForUid(uid);
                packageName = packages == null || packages.length == 0 ? null : packages[0];
            }
            appVersion = packageName == null ? null : getAppVersion(packageName);
            if (appVersion != null) {
                versionsByUid.put(uid, appVersion);
            }
        }
        return appVersion;
    }

    /**
     * The stored app version of the package's installed version, stored now if new; null if the
     * package is not installed.
     */
    public final synchronized AppVersion getAppVersion(String packageName) {
        AppVersion appVersion = versionsByPackage.get(packageName);
        if (appVersion != null) {
            return appVersion;
        }

        PackageManager pm = getContext().getPackageManager();
        int uid;
        String versionString;
        String label;
        SuperApps.SuperAppEnum pseudoApp = null;
        for (SuperApps.SuperAppEnum superApp : SuperApps.SuperAppEnum.values()) {
            if (superApp.getPackageName().equals(packageName)) {
                pseudoApp = superApp;
            }
        }
        if (pseudoApp != null) {
            uid = pseudoApp.getUid();
            versionString = pseudoApp.getVersionString();
            label = pseudoApp.getDisplayName(getContext());
        } else {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                uid = info.applicationInfo.uid;
                versionString = info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
                label = MarketTypeResolver.getAppLabel(pm, info);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.warn(TAG, Logger.format("Package [%s] not installed", packageName));
                return null;
            }
        }

        EngineStore store = engine.getPlanManager();
        App app = null;
        for (AppVersion stored : store.getAppVersions()) {
            if (stored.getApp() != null && packageName.equals(stored.getApp().getPackageName())) {
                app = stored.getApp();
                if (versionString.equals(stored.getVersionString())) {
                    appVersion = stored;
                }
            }
        }
        if (appVersion == null) {
            appVersion = new AppVersion();
            appVersion.setApp(app != null ? app : new App(uid, packageName, label));
            appVersion.setVersionString(versionString);
            appVersion.setLocalizedDisplayName(label);
            MarketTypeResolver.resolveMarketType(pm, packageName, appVersion);
            store.addAppVersion(appVersion);
        }
        versionsByPackage.put(packageName, appVersion);
        return appVersion;
    }

    @Override
    protected final void processMessage(Message msg) {
        super.processMessage(msg);
        if (msg.what == 1001) {
            handleIntent(getIntent());
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        switch (type) {
        case PackageAdded:
        case PackageRemoved:
        case PackageReplaced:
            clearCache(packageName);
            synchronized (items) {
                for (UsageListener item : items) {
                    InstalledPackageListener listener = (InstalledPackageListener) item;
                    if (type == IntentTypeEnum.PackageAdded) {
                        listener.onPackageAdded();
                    } else if (type == IntentTypeEnum.PackageRemoved) {
                        listener.onPackageRemoved();
                    } else {
                        listener.onPackageReplaced();
                    }
                }
            }
            break;

        case SystemLocaleChanged:
            // Display names are stored with each version; the next lookups read them again.
            clearCache(null);
            break;

        default:
            Logger.warn(TAG, Logger.format("Unexpected intent type: %s", type.name()));
            break;
        }
    }

    /**
     * Forgets the cached versions of the package, or all of them if null.
     */
    public synchronized void clearCache(String packageName) {
        if (packageName == null) {
            versionsByPackage.clear();
            versionsByUid.clear();
            return;
        }
        versionsByPackage.remove(packageName);
        Iterator<AppVersion> iterator = versionsByUid.values().iterator();
        while (iterator.hasNext()) {
            if (packageName.equals(iterator.next().getApp().getPackageName())) {
                iterator.remove();
            }
        }
    }
}
