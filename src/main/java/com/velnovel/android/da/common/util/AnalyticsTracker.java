package com.velnovel.android.da.common.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Collections;

/**
 * Sends app events to the attribution SDK once it is started (appsFlyerInitialized).
 */
public final class AnalyticsTracker {
    public static boolean appsFlyerInitialized;

    private AnalyticsTracker() {
    }

    public static void trackEvent(Context context, String eventName, String value) {
        if (appsFlyerInitialized) {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, Collections.<String, Object>singletonMap(eventName, value));
        }
    }
}
