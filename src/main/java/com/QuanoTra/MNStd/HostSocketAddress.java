/*
 * Socket address that also carries the HttpHost it belongs to and prints as that host's name
 * followed by the port.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@Deprecated
public class HostSocketAddress extends InetSocketAddress {
    public final HttpHost host;

    public HostSocketAddress(HttpHost host, InetAddress address, int port) {
        super(address, port);
        // The super call has to come first, so the address is built before the host is checked for
        // null.
        MNStdUtils.requireNonNullParam(host, "HTTP host");
        this.host = host;
    }

    @Override
    public String toString() {
        StringBuilder addr = new StringBuilder();
        // For example, a host name of "api" and port 8080 print as "api:8080".
        addr.append((this.host).hostName).append(":").append(getPort());
        return addr.toString();
    }
}
