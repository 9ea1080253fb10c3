/*
 * Builds HTTP responses from a status line. Each response is given the default reason-phrase
 * catalog and the JVM default locale.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.Locale;

public class ReasonPhraseResponseFactory implements HttpResponseFactory {
    public static final ReasonPhraseResponseFactory INSTANCE = new ReasonPhraseResponseFactory();
    public final ReasonPhraseSource reasonCatalog;

    public ReasonPhraseResponseFactory() {
        ReasonPhraseCatalog catalog = ReasonPhraseCatalog.DEFAULT;
        MNStdUtils.requireNonNullParam(catalog, "Reason phrase catalog");
        this.reasonCatalog = catalog;
    }

    public HttpResponse newHttpResponse(StatusLine statusline, HttpContext context) {
        MNStdUtils.requireNonNullParam(statusline, "Status line");
        // The locale is read on every call, so a changed default locale applies to responses made
        // after the change.
        return new ReasonPhraseHttpResponse(statusline, this.reasonCatalog, Locale.getDefault());
    }
}
