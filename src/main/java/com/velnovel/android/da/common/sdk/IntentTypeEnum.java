/*
 * Maps broadcast intent action strings, both platform actions and the app's own, to enum constants
 * so that a receiver can switch on a type instead of comparing strings. Each constant stores its
 * action string, and fromAction finds the constant for a received action by scanning all of them.
 */
package com.velnovel.android.da.common.sdk;

public enum IntentTypeEnum
{
  Unknown(""),
  BootCompleted("android.intent.action.BOOT_COMPLETED"),
  SystemTimeChanged("android.intent.action.TIME_SET"),
  SystemDateChanged("android.intent.action.DATE_CHANGED"),
  SystemTimeZoneChanged("android.intent.action.TIMEZONE_CHANGED"),
  SystemLocaleChanged("android.intent.action.LOCALE_CHANGED"),
  ScreenOn("android.intent.action.SCREEN_ON"),
  ScreenOff("android.intent.action.SCREEN_OFF"),
  PackageAdded("android.intent.action.PACKAGE_ADDED"),
  PackageRemoved("android.intent.action.PACKAGE_REMOVED"),
  PackageReplaced("android.intent.action.PACKAGE_REPLACED"),
  EngineStarted("com.velnovel.android.da.START_SERVICE"),
  AppUpdated("com.velnovel.android.da.APP_UPDATE"),
  AppForceUpdated("com.velnovel.android.da.APP_FORCE_UPDATE"),
  AlertReceived("com.velnovel.android.da.SERVICE_NOTIFICATION"),
  ConnectivityChanged("android.net.conn.CONNECTIVITY_CHANGE"),
  ConnectivityChangeHandled("com.velnovel.android.da.AFTER_CONNECTIVITY_CHANGE_HANDLED"),
  SimStateChanged("android.intent.action.SIM_STATE_CHANGED"),
  RatStateChanged("android.intent.action.ANY_DATA_STATE"),
  InstallReferrer("com.android.vending.INSTALL_REFERRER"),
  HourRollover("com.velnovel.android.da.HOUR_ROLLOVER"),
  TetherStateChanged("android.net.conn.TETHER_STATE_CHANGED"),
  DebugCommands("com.velnovel.android.da.DEBUG_COMMANDS"),
  LocationProviderChanged("android.location.PROVIDERS_CHANGED"),
  WidgetConfigChanged("com.velnovel.android.da.WIDGET_CONFIG_CHANGED"),
  WidgetConfigRemoved("com.velnovel.android.da.WIDGET_REMOVED");

  private static final String TAG = "IntentTypeEnum";
  private final String mAction;

  private IntentTypeEnum(String action)
  {
    this.mAction = action;
  }

  /**
   * Compares the action with each constant's string in declaration order and returns the first
   * match. For example, "android.intent.action.SCREEN_OFF" gives ScreenOff, and any string not
   * listed gives Unknown. The action must be non-null, since equals is called on it.
   */
  public static IntentTypeEnum fromAction(String action)
  {
    // values() returns a new array on every call, so each lookup allocates one.
    IntentTypeEnum[] types = values();
    int length = types.length;
    for (int i = 0; i < length; i++)
    {
      IntentTypeEnum type = types[i];
      if (action.equals(type.getAction()))
        return type;
    }
    return Unknown;
  }

  public final String getAction()
  {
    return this.mAction;
  }
}
