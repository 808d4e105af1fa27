/*
 * Lists update stages and maps a version name to one of them. The name is parsed to a float
 * through VersionParser and then checked against ascending numeric thresholds.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.util.VersionParser;

public enum UpdateStage
{
    Unknown,
    PreThemeUpdate,
    PreFourPointZero,
    PreSharedPlanUpdate,
    PreZeroRateUpdate,
    ThemeUpdate,
    SharedPlanUpdate,
    ZeroRateUpdate,
    FutureUpdate,
    ;

    /**
     * Returns only Unknown, PreFourPointZero, PreThemeUpdate, PreSharedPlanUpdate,
     * PreZeroRateUpdate or FutureUpdate.
     */
    public static UpdateStage fromVersionName(String versionName)
    {
        UpdateStage updateStage;

        float version = VersionParser.parseVersion(versionName);

        // Only a parsed value of exactly -1.0 gives Unknown. Any other value runs the ascending
        // checks, so 4.5 fails below 4.0 and below 4.2 but passes below 5.0, giving
        // PreSharedPlanUpdate. A value of 5.5 or more gives FutureUpdate.
        if (version == -1.0f)
        {
            updateStage = Unknown;
        }
        // versionName is less than 4.0
        else if (version < 4.0f)
        {
            updateStage = PreFourPointZero;
        }
        else if (version < 4.2f)
        {
            updateStage = PreThemeUpdate;
        }
        else if (version < 5.0f)
        {
            updateStage = PreSharedPlanUpdate;
        }
        else if (version < 5.5f)
        {
            updateStage = PreZeroRateUpdate;
        }
        else
        {
            updateStage = FutureUpdate;
        }

        return updateStage;
    }
}
