/*
 * Declares a header as a name and value pair.
 */
package com.QuanoTra.MNStd;

/**
 * A named header of an HTTP message.
 */
public interface HttpHeader {
    String getName();

    String getValue();
}
