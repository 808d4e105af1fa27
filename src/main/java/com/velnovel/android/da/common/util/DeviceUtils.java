package com.velnovel.android.da.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;

/**
 * Device state the client and the engine read: permissions, app-ops, roaming, installer.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Usage access (the GetUsageStats app-op) exists from Lollipop on and gates per-app usage. */
    public static boolean requiresAppUsagePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context.getSystemService(Context.USAGE_STATS_SERVICE) != null;
    }

    /** True when the device has a Usage Access settings screen to send the user to. */
    public static boolean hasUsageAccessSettings(PackageManager packageManager) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(packageManager) != null;
    }

    /** The current mode of each watched app-op for this app. */
    public static AppOperationStates getAppOpStates(Context context) {
        AppOperationStates states = new AppOperationStates();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        for (AppOpEnum op : AppOpEnum.values()) {
            int mode = (appOps == null) ? AppOpsManager.MODE_DEFAULT
                    : appOps.checkOpNoThrow(op.getOpString(), Process.myUid(), context.getPackageName());
            AppOperationStates.Mode state = AppOperationStates.Mode.fromAppOpsMode(mode);
            if (state == AppOperationStates.Mode.Default) {
                // The op defers to the permission behind it.
                String permission = (op == AppOpEnum.GetUsageStats) ? android.Manifest.permission.PACKAGE_USAGE_STATS
                        : (op == AppOpEnum.ReadPhoneState) ? android.Manifest.permission.READ_PHONE_STATE
                        : android.Manifest.permission.ACCESS_COARSE_LOCATION;
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    state = AppOperationStates.Mode.Granted;
                }
            }
            states.setOpState(op, state);
        }
        return states;
    }

    public static boolean isRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isNetworkRoaming();
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** True while the client holds its binding to the engine's service. */
    public static boolean isBoundToService(Context context) {
        return DataAssistantApplication.getSyncService() != null;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Restricted-access mode: the user's Data Saver restricts this app's background data. */
    public static boolean isRaMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm != null
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** A partner model ships the app preloaded in its system image. */
    public static boolean isPartnerModel(PackageManager packageManager) {
        try {
            return (packageManager.getApplicationInfo(Intents.THIS_APP_PACKAGE, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getInstallerPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The package's label, or null when it is not installed. */
    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** An MCC or MNC as sent to the carrier service: its digits, or null when it has none. */
    public static String toNetworkCode(String code) {
        if (code == null) {
            return null;
        }
        String digits = code.trim();
        return StringUtils.isNumeric(digits) ? digits : null;
    }
}
