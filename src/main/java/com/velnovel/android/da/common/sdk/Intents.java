/*
 * Collects string constants for the app's custom broadcast actions, component class names and
 * intent extra keys, so that senders and receivers share one spelling. Several actions are the
 * same strings stored in IntentTypeEnum, for example HOUR_ROLLOVER and HourRollover, so a change
 * here must be made there too.
 */
package com.velnovel.android.da.common.sdk;

public class Intents
{
  public static final String AFTER_CONNECTIVITY_CHANGE_HANDLED = "com.velnovel.android.da.AFTER_CONNECTIVITY_CHANGE_HANDLED";
  /**
   * A fully qualified class name, with $ marking a nested class, inside the package named by
   * ANDROID_SETTINGS.
   */
  public static final String ANDROID_APP_USAGE_SETTING = "com.android.settings.Settings$UsageAccessSettingsActivity";
  public static final String ANDROID_SETTINGS = "com.android.settings";
  public static final String APP_FORCE_UPDATE = "com.velnovel.android.da.APP_FORCE_UPDATE";
  public static final String APP_UPDATE = "com.velnovel.android.da.APP_UPDATE";
  public static final String HOUR_ROLLOVER = "com.velnovel.android.da.HOUR_ROLLOVER";
  public static final String SERVICE_NOTIFICATION = "com.velnovel.android.da.SERVICE_NOTIFICATION";
  /**
   * A class name rather than an action, despite sitting among the action strings.
   */
  public static final String SERVICE_START = "com.velnovel.android.da.service.DataAssistantService";
  public static final String START_SERVICE = "com.velnovel.android.da.START_SERVICE";
  public static final String THIS_APP_PACKAGE = "com.velnovel.android.da";
  public static final String THIS_MAIN_ACTIVITY = "com.velnovel.android.da.client.common.activity.LauncherActivity";
  public static final String THIS_SUMMARY_ACTIVITY = "com.velnovel.android.da.client.common.activity.SummaryActivity";
  public static final String WIDGET_CONFIG_CHANGED = "com.velnovel.android.da.WIDGET_CONFIG_CHANGED";
  public static final String WIDGET_CONFIG_REMOVED = "com.velnovel.android.da.WIDGET_REMOVED";
  public static final String WIDGET_UPDATE = "com.velnovel.android.da.WIDGET_UPDATE";

  /**
   * Extra key strings for widget data; the sender and the receiver must use the same key to find a
   * value.
   */
  public static class WidgetExtras
  {
    public static final String WIDGET_CONFIG = "widget_config";
    public static final String WIDGET_CONFIGS = "widget_configs";
    public static final String WIDGET_DATA = "widget_data";
    public static final String WIDGET_IDS = "widget_config_ids";
  }
}
