/*
 * Deprecated extension of SocketFactory with one method that takes an open Socket plus a target
 * host, port and autoClose flag, and returns a Socket.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public interface LayeredSocketFactory extends SocketFactory {
    Socket createLayeredSocket(Socket socket, String target, int port, boolean autoClose) throws IOException;
}
