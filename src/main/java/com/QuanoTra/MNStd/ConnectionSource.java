/*
 * Stream connection that also exposes an internet address and a port number.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;

public interface ConnectionSource extends StreamConnection {
    InetAddress getAddress ( );

    int getPort ( );
}
