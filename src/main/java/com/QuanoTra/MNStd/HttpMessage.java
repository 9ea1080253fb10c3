/*
 * Access to an HTTP message's protocol version and headers: headers can be added, looked up by
 * name, iterated, replaced or removed. The message also carries deprecated HttpParams that can be
 * read and set.
 */
package com.QuanoTra.MNStd;

public interface HttpMessage {

    ProtocolVersion getProtocolVersion();

    void addHeader(HttpHeader httpHeader);

    void addHeader(String name, String value);

    boolean containsHeader(String name);

    HttpHeader[] getAllHeaders();

    HttpHeader getFirstHeader(String name);

    HttpHeader[] getHeaders(String name);

    @Deprecated
    HttpParams getParams();

    ObjectIterator headerIterator();

    ObjectIterator headerIterator(String name);

    void removeHeader(HttpHeader httpHeader);

    void removeHeaders(String name);

    void setHeader(String name, String value);

    void setHeaders(HttpHeader[] httpHeaderArr);

    @Deprecated
    void setParams(HttpParams httpParams);
}
