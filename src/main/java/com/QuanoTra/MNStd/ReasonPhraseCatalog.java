/*
 * Maps a fixed set of status codes to English phrases through the shared stateless DEFAULT
 * instance. The locale is never read, so every locale gets English. Any unlisted code, for example
 * 418, gets null, and callers must handle that.
 */
package com.QuanoTra.MNStd;

import java.util.Locale;

/**
 * The English reason phrases of the common HTTP status codes.
 */
public class ReasonPhraseCatalog implements ReasonPhraseSource {
    public static final ReasonPhraseCatalog DEFAULT = new ReasonPhraseCatalog();

    @Override
    public String getReason(int status, Locale locale) {
        switch (status) {
            case 100: return "Continue";
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Moved Temporarily";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 503: return "Service Unavailable";
            default: return null;
        }
    }
}
