package com.renrivik.administrator;

import java.net.InetAddress;

/**
 * Result of one esptouch task run: success, cancellation, the BSSID and the device's address.
 */
public interface IEsptouchResult {
    /**
     * Whether the esptouch task is executed suc
     */
    boolean isSuc();

    /**
     * Whether the esptouch task is cancelled
     */
    boolean isCancelled();

    String getBssid();

    InetAddress getInetAddress();
}
