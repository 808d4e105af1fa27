package com.velnovel.android.da.service.engine.market;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage;

/**
 * Class to resolve the market type.
 */
public final class MarketTypeResolver {

    /**
     * The method to resolve the market type.
     * @param pm The package manager to use.
     * @param packageName The package name of the app to resolve the market type.
     * @param installedPackage The installed package to populate installer details onto.
     */
    public static void resolveMarketType(PackageManager pm, String packageName, IInstalledPackage installedPackage) {
        String installerPackage = null;
        String installerName = null;
        AppMarketTypeEnum marketType = AppMarketTypeEnum.Unknown;

        Logger.format("--> getMarketType(%s)", packageName);

        // Super apps are treated as pseudo market entries.
        for (SuperApps.SuperAppEnum superAppEnum : SuperApps.SuperAppEnum.values()) {
            // A match marks the app Pseudo, which skips the installer lookup, so super apps never
            // get their installer fields set here.
            if (superAppEnum.getPackageName().equals(packageName)) {
                marketType = AppMarketTypeEnum.Pseudo;
                break;
            }
        }

        // Find the installer app
        if (marketType != AppMarketTypeEnum.Pseudo) {
            // Any failure here is swallowed. installerPackage keeps whatever was read, and
            // installerName stays null if the installer's info or label can't be read.
            try {
                installerPackage = pm.getInstallerPackageName(packageName);
                if (!TextUtils.isEmpty(installerPackage)) {
                    PackageInfo info = pm.getPackageInfo(installerPackage, 0);
                    installerName = getAppLabel(pm, info);
                }
            }
            catch (Exception e) {
            }
            installedPackage.setInstallerPackage(installerPackage);
            installedPackage.setInstallerLocalizedDisplayName(installerName);
        }

        // Determine the market type from the application flags and the installer package.
        try {
            // A Pseudo match keeps its type; the finally block still stores it. installerPackage
            // must be resolved first because it decides SideLoaded versus
            // Store.
            if (marketType == AppMarketTypeEnum.Pseudo) return;
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                String path = info.sourceDir;
                // A system app whose APK lives under /data is classed Oem; any other system app is
                // classed System.
                if (info.sourceDir.startsWith("/data")) {
                    marketType = AppMarketTypeEnum.Oem;
                }
                else {
                    marketType = AppMarketTypeEnum.System;
                }
            }
            else if (TextUtils.isEmpty(installerPackage)) {
                marketType = AppMarketTypeEnum.SideLoaded;
            }
            else {
                marketType = AppMarketTypeEnum.Store;
            }
        }
        catch (Exception e) // package not found
        {
            // The early return still runs the finally block, so the stored type is Unknown.
            Logger.error("AppVersionController", Logger.format("Package [%s] not found", packageName));
            return;
        }
        finally {
            installedPackage.setMarketType(marketType);
            Logger.format("<-- getMarketType(%s)", marketType.name());
        }
    }

    /**
     * Returns null instead of throwing when the label lookup fails.
     */
    public static String getAppLabel(PackageManager pm, PackageInfo appInfo) {
        String applicationName = null;

        try {
            applicationName = pm.getApplicationLabel(appInfo.applicationInfo).toString();
        }
        catch (Exception e) {
            Logger.error("AppVersionController", Logger.format("Failed to ascertain application label for [%s]", appInfo.packageName));
        }
        return applicationName;
    }
}
