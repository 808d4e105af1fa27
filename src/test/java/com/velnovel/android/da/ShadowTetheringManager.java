package com.velnovel.android.da;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's tethering service, which Robolectric lacks (TetheringManager would wait for it
 * forever): this device offers no tethering interfaces.
 */
@Implements(value = TetheringManager.class, isInAndroidSdk = false)
public class ShadowTetheringManager {

    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[0];
    }

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return new String[0];
    }
}
