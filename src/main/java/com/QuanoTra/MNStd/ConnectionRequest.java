package com.QuanoTra.MNStd;

/**
 * A pending request for a managed connection.
 */
@Deprecated
public interface ConnectionRequest {
}
