/*
 * Getter and setter pair storing one UsageCategoryEnum on the implementer.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

public interface CategoryHolder {
    void setCategory(UsageCategoryEnum category);
    UsageCategoryEnum getCategory();
}
