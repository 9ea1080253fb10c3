package com.QuanoTra.MNStd;

/**
 * Header access for an HTTP message, by name or in bulk, plus deprecated per-message parameters.
 */
public interface HttpMessage {

    ProtocolVersion getProtocolVersion();

    void addHeader(HttpHeader httpHeader);

    void addHeader(String str, String str2);

    boolean containsHeader(String str);

    HttpHeader[] getAllHeaders();

    HttpHeader getFirstHeader(String str);

    HttpHeader[] getHeaders(String str);

    @Deprecated
    HttpParams getParams();

    ObjectIterator headerIterator();

    ObjectIterator headerIterator(String str);

    void removeHeader(HttpHeader httpHeader);

    void removeHeaders(String str);

    void setHeader(String str, String str2);

    void setHeaders(HttpHeader[] httpHeaderArr);

    @Deprecated
    void setParams(HttpParams httpParams);
}
