package com.QuanoTra.MNStd;

/**
 * Creates sockets for a scheme.
 */
@Deprecated
public interface SocketFactory {
}
