/*
 * Matches a host name against a certificate's names for subclasses. checkHost gathers the subject
 * alternative names first and the common names after them, trims and lower-cases each one, and
 * returns on the first exact or wildcard match. If no name matches, it throws SSLException.
 */
package com.QuanoTra.MNStd;

import java.util.Locale;
import javax.net.ssl.SSLException;

/**
 * Checks a host name against the certificate's common names and subject alternative names; a
 * leading '*.' matches one or, with a non-strict check, more labels.
 */
public abstract class AbstractHostnameVerifier {
    public abstract void verify(String host, String[] cns, String[] subjectAlts) throws SSLException;

    public abstract boolean acceptsHost(String host);

    public final void checkHost(String host, String[] cns, String[] subjectAlts, boolean strictWithSubDomains)
            throws SSLException {
        String normalized = host.trim().toLowerCase(Locale.ROOT);
        // A null array counts as empty. A certificate with no names at all is rejected before any
        // matching starts.
        int count = (cns != null ? cns.length : 0) + (subjectAlts != null ? subjectAlts.length : 0);
        if (count == 0) {
            throw new SSLException("Certificate for <" + host + "> doesn't contain CN or DNS subjectAlt");
        }
        String[] names = new String[count];
        int i = 0;
        if (subjectAlts != null) {
            for (String name : subjectAlts) {
                names[i++] = name;
            }
        }
        if (cns != null) {
            for (String name : cns) {
                names[i++] = name;
            }
        }
        for (String name : names) {
            String pattern = name.trim().toLowerCase(Locale.ROOT);
            if (pattern.equals(normalized)) {
                return;
            }
            if (pattern.startsWith("*.") && normalized.endsWith(pattern.substring(1))) {
                // The prefix is the part of the host that '*' covers. For pattern '*.example.com'
                // (13 chars) and host 'a.b.example.com' (15 chars), it is the first 15 - 13 + 1 =
                // 3 chars, 'a.b'.
                String prefix = normalized.substring(0, normalized.length() - pattern.length() + 1);
                // An empty prefix, as with host '.example.com', never matches. A strict check also
                // rejects a prefix that contains a dot, so 'a.b' passes only a non-strict check.
                if (prefix.length() > 0 && (!strictWithSubDomains || prefix.indexOf('.') < 0)) {
                    return;
                }
            }
        }
        throw new SSLException("hostname in certificate didn't match: <" + host + ">");
    }
}
