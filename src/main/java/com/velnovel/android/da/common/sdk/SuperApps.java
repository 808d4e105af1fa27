/*
 * Reserves uids for pseudo-apps such as tethering, streaming media and OS services, so usage can
 * be attributed to them alongside real app uids. Static helpers check a uid against an enum
 * entry's uid or against the base threshold. Each SuperAppEnum entry carries a uid, a resource
 * name for its display name, a package-name string and a version string.
 */
package com.velnovel.android.da.common.sdk;

import android.content.Context;

import com.velnovel.android.da.common.util.ResourceHelper;

public class SuperApps
{
  public static final int ANDROID_BROWSER_STREAMING_UID = 21007;
  public static final int CHROME_STREAMING_UID = 21013;
  public static final int DOLPHIN_MINI_STREAMING_UID = 21009;
  public static final int DOLPHIN_STREAMING_UID = 21008;
  public static final int FIREFOX_STREAMING_UID = 21012;
  public static final int GOOGLE_BROWSER_STREAMING_UID = 21006;
  public static final int OPERA_MINI_STREAMING_UID = 21010;
  public static final int OPERA_MOBILE_STREAMING_UID = 21011;
  public static final int OS_SERVICES_UID = 21004;
  public static final int PKT_COUNT_UID = 21005;
  /**
   * Equals the literal that getPseudoAppBaseUid and isSuperApp return and compare against, so all
   * three must change together.
   */
  private static final int PSEUDO_APP_UID_BASE = 20999;
  private static final int PSEUDO_BATTERY_APP_UID_BASE = 22999;
  private static final int STREAMING_MEDIA_UID = 1013;
  public static final String TETHER_USB0_IFNAME = "usb0";
  public static final String TETHER_WL01_IFNAME = "wl0.1";
  public static final String TETHER_WL02_IFNAME = "wl0.2";
  public static final String TETHER_WL03_IFNAME = "wl0.3";
  public static final String TETHER_WL04_IFNAME = "wl0.4";
  public static final int UNTRACKED_USAGES_UID = 21014;

  public static boolean getIsAppMediaServices(int uid)
  {
    // Matches only STREAMING_MEDIA's uid, 1013.
    return uid == SuperAppEnum.STREAMING_MEDIA.getUid();
  }

  public static boolean getIsAppOsServices(int uid)
  {
    return false;
  }

  public static boolean getIsAppUsbTethering(int uid)
  {
    // True only for 21019, USB_TETHERING's uid.
    return uid == SuperAppEnum.USB_TETHERING.getUid();
  }

  public static boolean getIsAppWifiTethering(int uid)
  {
    return uid == SuperAppEnum.WIFI_TETHERING.getUid();
  }

  public static int getPseudoAppBaseUid()
  {
    return 20999;
  }

  public static boolean isSuperApp(int uid)
  {
    // Inclusive threshold: 20999 and 21020 give true, 20998 gives false.
    return uid >= 20999;
  }

  public static enum SuperAppEnum
  {
    /**
     * OS_SERVICES and UNTRACKED_USAGES reuse the values of OS_SERVICES_UID (21004) and
     * UNTRACKED_USAGES_UID (21014), and STREAMING_MEDIA reuses STREAMING_MEDIA_UID (1013).
     */
    OS_SERVICES(21004, "AppName_OSServices", "OS Services", "1.0.0.0"),
    USB_TETHERING(21019, "usb_tethering", "Usb Tethering", "1.0.0.0"),
    WIFI_TETHERING(21020, "wifi_tethering", "Wifi Tethering", "1.0.0.0"),
    STREAMING_MEDIA(1013, "streaming_media", "system.media", "1.0.0.0"),
    UNTRACKED_USAGES(21014, "android_untracked_usages", "Android Untracked Usages", "1.0.0.0");

    private int mUid;
    private String mDisplayNameResName;
    private String mPackageNameResName;
    private String mVersionString;

    private SuperAppEnum(int uid, String displayNameResName, String packageNameResName, String versionString)
    {
      this.mUid = uid;
      this.mDisplayNameResName = displayNameResName;
      this.mPackageNameResName = packageNameResName;
      this.mVersionString = versionString;
    }

    /**
     * Counts the declared constants, currently 5.
     */
    public static final int getSuperAppsCount()
    {
      return values().length;
    }

    /**
     * Passes the stored resource name to ResourceHelper.getString with the given context; unlike
     * the other getters, it depends on the app's resources.
     */
    public final String getDisplayName(Context context)
    {
      return ResourceHelper.getString(context, this.mDisplayNameResName);
    }

    /**
     * Returns the stored string directly, with no resource lookup.
     */
    public final String getPackageName()
    {
      return this.mPackageNameResName;
    }

    public final int getUid()
    {
      return this.mUid;
    }

    public final String getVersionString()
    {
      return this.mVersionString;
    }
  }
}
