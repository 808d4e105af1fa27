/*
 * Getters and setters for one fired alert: its id, acknowledged flag, trigger time with an int
 * offset, description, and the alert rule it came from.
 */
package com.velnovel.android.da.common.sdk.interfaces;

import java.util.Date;

public interface ITriggeredAlert 
{    
    int getId();
    
    void setId(int value);
    
    boolean getAcknowledged();
    
    void setAcknowledged(boolean value);

    Date getTriggerTimestamp();

    void setTriggerTimestamp(Date value);

    int getTimestampOffset();
    
    void setTimestampOffset(int value);
    
    String getDescription();
    
    void setDescription(String value);

    IAlertRule getAlertRule();

    void setAlertRule(IAlertRule value);
}
