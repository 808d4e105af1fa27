/*
 * Setters that record where an installed package came from: its market type, installer package,
 * and installer display name.
 */
package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;

public interface IInstalledPackage
{
    void setMarketType(AppMarketTypeEnum value);

    void setInstallerPackage(String value);

    void setInstallerLocalizedDisplayName(String value);
}
