package com.QuanoTra.MNStd;

/**
 * The first line of an HTTP response: protocol version, status code and reason phrase.
 */
public interface StatusLine extends cz.msebera.android.httpclient.StatusLine {
}
