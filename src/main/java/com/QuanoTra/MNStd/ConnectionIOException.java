package com.QuanoTra.MNStd;

import java.io.IOException;

/**
 * Signals an I/O error within an HTTP connection.
 */
@SuppressWarnings("serial")
public class ConnectionIOException extends IOException {

	/**
	 * Checked, unlike ConnectionStateException; callers must handle or declare it.
	 */
	public ConnectionIOException(String message) {
		super(message);
	}

}
