package com.QuanoTra.MNStd;

/**
 * Gives the reason phrase of a status code.
 */
public interface ReasonPhraseSource extends cz.msebera.android.httpclient.ReasonPhraseCatalog {
}
