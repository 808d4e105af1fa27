/*
 * Read-only accessors for a group: its ids, its mobile subscriber, a PIN with an expiry timestamp,
 * and a hashed admin password.
 */
package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;

import java.util.Date;

public interface IGroup
{
    int getId();
    
    MobileSubscriber getMobileSubscriber();
    
    String getServerGroupId();
    
    Date getPinExpiryTimestamp();
    
    String getHashedAdminPassword();

    String getGroupPin();
}
