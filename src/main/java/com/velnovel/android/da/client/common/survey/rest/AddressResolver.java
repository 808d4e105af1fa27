/*
 * Resolves one host name to an InetAddress when run. Because it is a Runnable, it can run on its
 * own thread, and it stores the result behind synchronized accessors so that another thread can
 * read it.
 */
package com.velnovel.android.da.client.common.survey.rest;

import com.velnovel.android.da.common.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * AddressResolver class </br>
 * Helper class used to resolve back-end host names
 */
public class AddressResolver implements Runnable
{
    private static final String TAG = AddressResolver.class.getSimpleName();
    
    private String hostName;
    private java.net.InetAddress resolvedAddress;
    
    public AddressResolver(String hostName) {
        this.hostName = hostName;
    }
    
    @Override
    public void run() {
        // If the host is unknown, the failure is only logged and resolvedAddress stays null.
        // Callers must therefore treat null as not resolved, which is also the value before run
        // has finished.
        try {
            setResolvedAddress(InetAddress.getByName(hostName));
        } catch (UnknownHostException e) {
            Logger.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Set resolved address
     * @param address
     */
    synchronized private void setResolvedAddress(InetAddress address)
    {
        this.resolvedAddress = address;
    }

    /**
     * Get resolved address
     */
    public final synchronized InetAddress getResolvedAddress()
    {
        return resolvedAddress;
    }
}
