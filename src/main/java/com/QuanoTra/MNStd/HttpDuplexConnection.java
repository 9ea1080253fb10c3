/*
 * Joins HttpStreamConnection and ConnectionSource into one deprecated interface adding no methods.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface HttpDuplexConnection extends HttpStreamConnection, ConnectionSource {
}
