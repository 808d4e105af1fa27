package com.velnovel.android.da.service.engine.component.ipport;

public enum IpVersion
{
    /**
     * IPv4 network protocol
     */
    Ipv4,

    /**
     * IPv6 network protocol
     */
    Ipv6
}
