/*
 * Base for concrete requests, where subclasses supply only the method name. Headers live in one
 * insertion-ordered list that lookups, iterators and removals scan by case-insensitive name. The
 * request line is built from the method, URI and version. clone copies the header list so that a
 * copy's headers can change on their own.
 */
package com.QuanoTra.MNStd;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A request for a URI that keeps its headers in order and its parameters in a ContextMap.
 */
public abstract class HttpRequestBase implements OutgoingRequest, Cloneable {
    public List<HttpHeader> headers = new ArrayList<HttpHeader>();
    public HttpParams params = new ContextMap();
    public ProtocolVersion version = HttpVersion.HTTP_1_1;
    public URI uri;

    public abstract String getMethod();

    public void setURI(URI uri) {
        this.uri = uri;
    }

    @Override
    public String getRequestLine() {
        // A null URI, or one whose ASCII form is empty, gives the path /, e.g. GET / followed by
        // the version's text.
        String path = uri != null ? uri.toASCIIString() : "/";
        return getMethod() + ' ' + (path.length() == 0 ? "/" : path) + ' ' + version;
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return version;
    }

    @Override
    public void addHeader(HttpHeader header) {
        // Null headers are dropped silently and duplicates are kept, so one name can appear
        // several times.
        if (header != null) {
            headers.add(header);
        }
    }

    @Override
    public void addHeader(final String name, final String value) {
        // The name must not be null, because lookups call getName().equalsIgnoreCase; the value
        // may be null.
        MNStdUtils.requireNonNullParam(name, "Header name");
        // The anonymous header does not override equals, so removeHeader removes it only when
        // given this exact object.
        addHeader(new HttpHeader() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }
        });
    }

    @Override
    public boolean containsHeader(String name) {
        return getFirstHeader(name) != null;
    }

    @Override
    public HttpHeader[] getAllHeaders() {
        // Returns a new array, so changing it leaves the list untouched.
        return headers.toArray(new HttpHeader[headers.size()]);
    }

    @Override
    public HttpHeader getFirstHeader(String name) {
        for (HttpHeader header : headers) {
            // Matching ignores case, e.g. content-type finds Content-Type; a null name matches
            // nothing.
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    @Override
    public HttpHeader[] getHeaders(String name) {
        List<HttpHeader> found = new ArrayList<HttpHeader>();
        for (HttpHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        return found.toArray(new HttpHeader[found.size()]);
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public ObjectIterator headerIterator() {
        // Iterators walk the array from getAllHeaders, so later changes to the list do not affect
        // them.
        return new BasicHeaderIterator(getAllHeaders(), null);
    }

    @Override
    public ObjectIterator headerIterator(String name) {
        return new BasicHeaderIterator(getAllHeaders(), name);
    }

    @Override
    public void removeHeader(HttpHeader header) {
        headers.remove(header);
    }

    @Override
    public void removeHeaders(String name) {
        // getHeaders returns a separate array, so removing from the list inside this loop is
        // allowed.
        for (HttpHeader header : getHeaders(name)) {
            headers.remove(header);
        }
    }

    @Override
    public void setHeader(String name, String value) {
        // The new header is appended at the end of the list rather than put back in the old
        // position.
        removeHeaders(name);
        addHeader(name, value);
    }

    @Override
    public void setHeaders(HttpHeader[] newHeaders) {
        // The list is cleared first, so a null array throws only after the old headers are gone;
        // null entries are skipped by addHeader.
        headers.clear();
        for (HttpHeader header : newHeaders) {
            addHeader(header);
        }
    }

    @Override
    public void setParams(HttpParams params) {
        MNStdUtils.requireNonNullParam(params, "HTTP parameters");
        this.params = params;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so params, uri and the header objects stay shared;
        // only the list itself is new.
        HttpRequestBase clone = (HttpRequestBase) super.clone();
        clone.headers = new ArrayList<HttpHeader>(headers);
        return clone;
    }
}
