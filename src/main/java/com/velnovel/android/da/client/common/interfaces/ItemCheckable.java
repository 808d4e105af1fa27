/*
 * Sets the checked state of the item at an int position.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface ItemCheckable {
    void setItemChecked(int position, boolean checked);
}
