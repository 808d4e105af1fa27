package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;

/**
 * Provides the contract methods to control the Data Manager Activity.
 */
public interface DataManagerActivityContract extends IDataManagerServiceActivity
{
}
