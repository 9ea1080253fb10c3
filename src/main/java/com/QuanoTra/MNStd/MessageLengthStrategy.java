package com.QuanoTra.MNStd;

/**
 * Provides a method to calculate the length of an HTTP message.
 * 
 */
public interface MessageLengthStrategy {

    /**
     * Determines the length of the content of the given HTTP message.
     */
    long calculateLength(HttpMessage message) throws MessageBase;

}
