/*
 * Resolves the port to use for an HTTP host. A positive explicit port wins; otherwise the scheme
 * picks 80 for http or 443 for https, and any other scheme throws ConnectionIOException.
 */
package com.QuanoTra.MNStd;

public class DefaultPortResolver implements Marker {

    public static final DefaultPortResolver INSTANCE = new DefaultPortResolver();

    public DefaultPortResolver() {
        super();
    }

    public int getDefaultPort(final HttpHost host) throws ConnectionIOException {
        MNStdUtils.requireNonNullParam(host, "HTTP host");
        final int port = host.port;
        // Zero or negative means no port was set, so a host with port -1 and scheme "HTTPS" falls
        // through and gets 443, because the match ignores case.
        if (port > 0) {
            return port;
        }
        final String scheme = host.scheme;
        if (scheme.equalsIgnoreCase("http")) {
            return 80;
        } else if (scheme.equalsIgnoreCase("https")) {
            return 443;
        } else {
            throw new ConnectionIOException(StringUtils.concat(scheme, " protocol is not supported"));
        }
    }
}
