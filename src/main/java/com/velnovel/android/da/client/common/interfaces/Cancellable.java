/*
 * Single-method callback named onTermsAccepted, taking no arguments and returning nothing.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface Cancellable {
    void onTermsAccepted();
}
