package com.velnovel.android.da.service.engine.component.ipport;

public enum SocketState
{
    /*
     * 
     * # /usr/include/net/tcp_states.h # TCP_ESTABLISHED = 1, # TCP_SYN_SENT, # TCP_SYN_RECV, #
     * TCP_FIN_WAIT1, # TCP_FIN_WAIT2, # TCP_TIME_WAIT, # TCP_CLOSE, # TCP_CLOSE_WAIT, # TCP_LAST_ACK, #
     * TCP_LISTEN, # TCP_CLOSING, # TCP_MAX_STATES
     */

    /**
     * TCP is ready for data
     */
    Established,

    /**
     * Connection request sent
     */
    SynSent,

    /**
     * Connection request received
     */
    SynRecv,

    /**
     * Local side has sent FIN
     */
    FinWait1,

    /**
     * Waiting for FIN from the remote side
     */
    FinWait2,

    /**
     * TCP is waiting
     */
    TimeWait,

    /**
     * TCP socket is closed
     */
    Close,

    /**
     * TCP socket is waiting to close
     */
    CloseWait,

    /**
     * Waiting for the last ACK
     */
    LastAck,

    /**
     * TCP is listening
     */
    Listen,

    /**
     * TCP is closing
     */
    Closing
}
