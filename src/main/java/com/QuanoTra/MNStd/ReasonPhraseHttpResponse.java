/*
 * Passes the status line, catalog and locale straight to BasicHttpResponse and adds no behaviour
 * of its own.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.message.BasicHttpResponse;
import java.util.Locale;

/**
 * A response whose reason phrase, when the status line has none, comes from a catalog.
 */
public class ReasonPhraseHttpResponse extends BasicHttpResponse {
    public ReasonPhraseHttpResponse(StatusLine statusline, ReasonPhraseSource catalog, Locale locale) {
        super(statusline, catalog, locale);
    }
}
