/*
 * Adds creation of a socket layered over an existing one, for a target host and port with
 * HttpParams.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public interface SchemeLayeredSocketFactory extends SocketFactory {
	/**
	 * Creates a socket layered on top of the given socket, for the given target host and port.
	 */
	Socket createLayeredSocket(
	        Socket socket,
	        String target,
	        int port,
	        HttpParams params) throws IOException;
}
