/*
 * Holds two intent category strings and two event flags that sit in separate bits.
 */
package com.velnovel.android.da.common.sdk;

public final class ServiceConstants
{
  public static final String CATEGORY_ASYNCHRONOUS = "android.intent.category.mdm_asynchronous";
  public static final String CATEGORY_SYNCHRONOUS = "android.intent.category.mdm_synchronous";
  public static final int WIDGET_EVENTS = 1;
  /**
   * Shifts 1 left by WIDGET_EVENTS, giving 2, so the flags can be combined: both together OR to 3.
   */
  public static final int ALERT_EVENTS = 1 << WIDGET_EVENTS;
}
