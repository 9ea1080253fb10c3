/*
 * Resolves a host name to its addresses, or throws UnknownHostException.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves a host name to its addresses.
 */
public interface HostResolver {
    InetAddress[] resolve(String host) throws UnknownHostException;
}
