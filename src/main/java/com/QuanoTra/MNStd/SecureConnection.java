/*
 * Adds access to the SSLSession of a stream connection.
 */
package com.QuanoTra.MNStd;

import javax.net.ssl.SSLSession;

/**
 * A connection over SSL.
 */
public interface SecureConnection extends StreamConnection {
    SSLSession getSslSession();
}
