/*
 * Resolves a host name to every address the platform's InetAddress lookup returns, and passes
 * UnknownHostException on to the caller.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsResolver implements HostResolver {
    public InetAddress[] resolve(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
