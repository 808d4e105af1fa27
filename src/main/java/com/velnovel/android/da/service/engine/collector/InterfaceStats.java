package com.velnovel.android.da.service.engine.collector;

import com.velnovel.android.da.service.engine.monitor.networkContext.InterfaceType;

/**
 * One row of kernel traffic counters: an interface (uid -1) or an app's traffic on an interface.
 */
public final class InterfaceStats {

    /**
     * The interface of per-app counters that carry none (uid_stat): such rows are attributed to
     * the interface type of the current plan.
     */
    public static final String DEFAULT_INTERFACE = null;

    public String interfaceName;
    public InterfaceType interfaceType;
    public int index;
    public int uid;
    public int tag;
    public int counterSet;

    public long rxBytes;
    public long rxPackets;
    public long txBytes;
    public long txPackets;
    public long rxTcpBytes;
    public long rxTcpPackets;
    public long rxUdpBytes;
    public long rxUdpPackets;
    public long rxOtherBytes;
    public long rxOtherPackets;
    public long txTcpBytes;
    public long txTcpPackets;
    public long txUdpBytes;
    public long txUdpPackets;
    public long txOtherBytes;
    public long txOtherPackets;

    public InterfaceStats() {
    }

    public InterfaceStats(InterfaceStats other) {
        interfaceName = other.interfaceName;
        interfaceType = other.interfaceType;
        index = other.index;
        uid = other.uid;
        tag = other.tag;
        counterSet = other.counterSet;
        rxBytes = other.rxBytes;
        rxPackets = other.rxPackets;
        txBytes = other.txBytes;
        txPackets = other.txPackets;
        rxTcpBytes = other.rxTcpBytes;
        rxTcpPackets = other.rxTcpPackets;
        rxUdpBytes = other.rxUdpBytes;
        rxUdpPackets = other.rxUdpPackets;
        rxOtherBytes = other.rxOtherBytes;
        rxOtherPackets = other.rxOtherPackets;
        txTcpBytes = other.txTcpBytes;
        txTcpPackets = other.txTcpPackets;
        txUdpBytes = other.txUdpBytes;
        txUdpPackets = other.txUdpPackets;
        txOtherBytes = other.txOtherBytes;
        txOtherPackets = other.txOtherPackets;
    }

    /**
     * The row's key: the interface name for an interface row (uid -1), else interface, uid, tag
     * and counter set.
     */
    public String key() {
        return uid == -1 ? String.valueOf(interfaceName) : interfaceName + "|" + uid + "|" + tag + "|" + counterSet;
    }

    public long totalBytes() {
        return rxBytes + txBytes;
    }

    @Override
    public String toString() {
        return key() + " rx=" + rxBytes + " tx=" + txBytes;
    }
}
