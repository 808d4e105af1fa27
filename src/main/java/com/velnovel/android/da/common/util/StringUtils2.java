package com.velnovel.android.da.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Device, package and file helpers shared by the client and the engine.
 */
public final class StringUtils2 {
    private static final String TAG = "StringUtils2";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private StringUtils2() {
    }

    // ---- text ----

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Returns the value as it is given; the key names what the value is for. Nothing is decoded
     * here.
     */
    public static String decodeValue(String value, String key) {
        return value;
    }

    /** HTTP Basic authorization for the id as user name with an empty password. */
    public static String encode(String id) {
        return "Basic " + Base64.encodeToString((id + ":").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The map's entries in ascending value order; equal values are all kept. */
    public static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        SortedSet<Map.Entry<K, V>> sorted = new TreeSet<>(new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
                int result = a.getValue().compareTo(b.getValue());
                return (result != 0) ? result : 1;
            }
        });
        sorted.addAll(map.entrySet());
        return sorted;
    }

    // ---- check-ins and reports ----

    public static long getRetentionBit(CheckInReasonEnum reason) {
        return 1L << reason.ordinal();
    }

    /** The check-in reasons whose retention bits are set in the mask. */
    public static Iterable<CheckInReasonEnum> toCheckInReasons(long mask) {
        List<CheckInReasonEnum> reasons = new ArrayList<>();
        for (CheckInReasonEnum reason : CheckInReasonEnum.values()) {
            if ((mask & getRetentionBit(reason)) != 0) {
                reasons.add(reason);
            }
        }
        return reasons;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Delay before retrying a report that got no accepted answer: 5 to 15 minutes, spread. */
    public static long getReportDelay() {
        return TimeUnit.MINUTES.toMillis(5) + (long) (Math.random() * TimeUnit.MINUTES.toMillis(10));
    }

    /** Debuggable builds finalize each report before it is posted. */
    public static boolean shouldFinalizeReports(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---- device and packages ----

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getOriginalInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null) ? 0L : info.firstInstallTime;
    }

    /** True while the app has never been updated since it was installed. */
    public static boolean isFirstInstall(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    public static InstallSource getInstallSource(Context context, String packageName) {
        String installer = DeviceUtils.getInstallerPackageName(context, packageName);
        if (installer == null || installer.isEmpty()) {
            return InstallSource.SIDE_LOADED;
        }
        return PLAY_STORE_PACKAGE.equals(installer) ? InstallSource.PLAY_STORE : InstallSource.OTHER_STORE;
    }

    /** The package that opens this app's market page by default, or null. */
    public static String getDefaultMarketPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (info == null || info.activityInfo == null) ? null : info.activityInfo.packageName;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The hidden ConnectivityManager.setMobileDataEnabled(boolean) switch, or null where the
     * platform has none; then the user has to turn data on in the settings.
     */
    public static Object getMobileDataSetting(Context context) {
        try {
            return ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static void enableMobileData(Context context) {
        Method setting = (Method) getMobileDataSetting(context);
        try {
            setting.setAccessible(true);
            setting.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE), true);
        } catch (Exception e) {
            Logger.warn(TAG, "Mobile data could not be enabled", e);
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- files ----

    /** The file's text, or null when it cannot be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot read " + file, e);
            return null;
        }
    }

    /** Writes the text to dir/fileName, creating the directory; false when it fails. */
    public static boolean writeContent(String dir, String fileName, String content) {
        File directory = new File(dir);
        directory.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(directory, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot write " + fileName, e);
            return false;
        }
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot copy " + source, e);
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Zips the files directly in dir into zip; false when it fails. */
    public static boolean zipFiles(File dir, File zip) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                if (file.isFile()) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot zip " + dir, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
