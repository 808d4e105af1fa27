/*
 * Receives add, remove and update notifications, each passing a DialogFragmentBase.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;

public interface DataChangeListener {

    void onAdded(DialogFragmentBase dialog);

    void onRemoved(DialogFragmentBase dialog);

    void onUpdated(DialogFragmentBase dialog);
}
