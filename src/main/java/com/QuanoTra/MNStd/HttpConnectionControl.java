/*
 * Lets a caller give an object the connection request and the stream release trigger to use.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface HttpConnectionControl {
    void setConnectionRequest(ConnectionRequest connRequest);

    void setReleaseTrigger(StreamLifecycle releaseTrigger);
}
