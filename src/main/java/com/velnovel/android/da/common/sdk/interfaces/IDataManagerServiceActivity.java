package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.IEngineEventListener;

/**
 * One implementer both issues the public and private requests and receives the engine events.
 */
public interface IDataManagerServiceActivity extends IPublicServiceActivity, IPrivateServiceActivity, IEngineEventListener
{   
    /**
     * Checks whether the activity is connected to the engine
     */
    void checkIsConnectedToEngine();
}
