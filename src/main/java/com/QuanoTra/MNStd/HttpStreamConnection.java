package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;

/**
 * A client-side HTTP connection.
 * 
 */
public interface HttpStreamConnection extends StreamConnection {

    /**
     * Sends the request line and all headers over the connection. 
     * 
     * @param request the request whose headers to send.
     */
    void sendRequestHeader(final ExpectContinueResponse request) 
        throws MessageBase, IOException;
        
    /**
     * Sends the request entity over the connection
     * 
     * @param request the request whose content to send.
     */
    void sendRequestEntity(final OutgoingRequest request) throws IOException;
    
    /**
     * Sends a response status line and headers. It sits beside the request-side methods of this
     * client connection.
     */
    void sendResponseHeader(final HttpResponse response) 
        throws MessageBase;
    
    /**
     * Determines if a response is available.
     * 
     * @param timeout in millisecond.
     * @return <code>true</code> if response is available, 
     * <code>false</code> otherwise
     */
    boolean isResponseAvailable(int timeout) throws IOException;
    
    /**
     * Sends out all pending buffered data over this connection.
     * 
     */
    void flush() throws IOException;

    /**
     * Receives the response line and all headers available from this 
     * connection.
     */
    HttpResponse receiveResponse() throws MessageBase, IOException;

}
