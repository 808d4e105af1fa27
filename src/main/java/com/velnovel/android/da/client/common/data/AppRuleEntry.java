/*
 * Holder that pairs a zero-rated app rule with an app version. Both fields are public, start null
 * and have no checks, so callers fill and read them directly.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;

public final class AppRuleEntry
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/
    
    // Declare fields.
    public ZeroRatedAppRule zeroRatedRule;
    public AppVersion appVersion;
}
