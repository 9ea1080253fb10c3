/*
 * Copies each part of a URI in both its raw (encoded) form and its decoded form. build prefers
 * each raw part and encodes the decoded one only where the raw copy is null. setHost shows the
 * pattern: it clears the raw parts that contain the host, so that the new value is used.
 */
package com.QuanoTra.MNStd;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Takes a URI apart so parts can be changed, and builds it again; a part whose encoded copy is
 * cleared is built from its decoded value.
 */
public class UriBuilder {
    public String scheme;
    public String encodedSchemeSpecificPart;
    public String encodedAuthority;
    public String userInfo;
    public String encodedUserInfo;
    public String host;
    public int port;
    public String path;
    public String encodedPath;
    public String encodedQuery;
    public String fragment;
    public String encodedFragment;

    public UriBuilder(URI uri) {
        scheme = uri.getScheme();
        encodedSchemeSpecificPart = uri.getRawSchemeSpecificPart();
        encodedAuthority = uri.getRawAuthority();
        host = uri.getHost();
        port = uri.getPort();
        encodedUserInfo = uri.getRawUserInfo();
        userInfo = uri.getUserInfo();
        encodedPath = uri.getRawPath();
        path = uri.getPath();
        encodedQuery = uri.getRawQuery();
        encodedFragment = uri.getRawFragment();
        fragment = uri.getFragment();
    }

    public UriBuilder setHost(String host) {
        this.host = host;
        this.encodedSchemeSpecificPart = null;
        this.encodedAuthority = null;
        return this;
    }

    public URI build() throws URISyntaxException {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme).append(':');
        }
        // An opaque URI such as mailto:x has only a scheme-specific part. This branch covers it
        // and skips authority, path and query.
        if (encodedSchemeSpecificPart != null) {
            sb.append(encodedSchemeSpecificPart);
        } else {
            if (encodedAuthority != null) {
                sb.append("//").append(encodedAuthority);
            } else if (host != null) {
                sb.append("//");
                if (encodedUserInfo != null) {
                    sb.append(encodedUserInfo).append('@');
                } else if (userInfo != null) {
                    sb.append(new URI(null, userInfo, null, null).getRawPath()).append('@');
                }
                sb.append(host);
                // getPort gives -1 when the URI has no port, so no colon is written then.
                if (port >= 0) {
                    sb.append(':').append(port);
                }
            }
            if (encodedPath != null) {
                sb.append(encodedPath);
            } else if (path != null) {
                // The URI constructor that takes separate parts quotes characters that are illegal
                // in a path; a space becomes %20. The raw path is then read back out.
                sb.append(new URI(null, null, path, null).getRawPath());
            }
            // The query is only ever taken raw. A null raw query adds no '?'.
            if (encodedQuery != null) {
                sb.append('?').append(encodedQuery);
            }
        }
        if (encodedFragment != null) {
            sb.append('#').append(encodedFragment);
        } else if (fragment != null) {
            sb.append('#').append(new URI(null, null, null, fragment).getRawFragment());
        }
        // Parsing the assembled text throws URISyntaxException if the parts no longer form a valid
        // URI.
        return new URI(sb.toString());
    }
}
