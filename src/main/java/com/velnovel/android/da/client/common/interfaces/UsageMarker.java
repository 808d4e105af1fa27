/*
 * Empty marker interface; it declares no methods, so implementing it only adds the type.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface UsageMarker {}
