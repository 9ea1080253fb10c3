package com.QuanoTra.MNStd;

/**
 * An HTTP response exception. The status code is not kept.
 */
public class ResponseException extends MNException {
    /**
     * @param statusCode status code of the response.
     * @param message error message.
     */
    public ResponseException(int statusCode, String message) {
        // Only the message is forwarded; handlers can read nothing else.
        super(message);
    }
}
