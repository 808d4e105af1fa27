/*
 * Single-method callback that hands an IAlertRule to the implementer.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

public interface AlertRuleListener {

    void onAlertRuleSelected(IAlertRule id);
}
