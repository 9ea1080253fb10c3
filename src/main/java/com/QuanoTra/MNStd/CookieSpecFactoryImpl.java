/*
 * Builds CookieSpecImpl objects, either from HTTP parameters or from the factory's own fixed
 * settings.
 */
package com.QuanoTra.MNStd;

import java.util.Collection;

public class CookieSpecFactoryImpl extends Object
implements CookieSpecFactory {
public final String[] cookieDatePatterns = null;
public final boolean singleHeader;

public CookieSpecFactoryImpl() {
    this.singleHeader = false;
}

@Override
public CookieSpec newInstance(final HttpParams params) {
    if (params != null) {
        // The date-pattern parameter must be a Collection of strings; when it is absent the spec
        // gets null patterns.
        final Collection<?> collection =
            (Collection<?>) params.getParameter("http.protocol.cookie-datepatterns");
        final String[] patterns =
            collection != null ? collection.toArray(new String[collection.size()]) : null;
        final boolean singleHeader =
            ((SettingsBase) params).getBoolean("http.protocol.single-cookie-header", false);
        return new CookieSpecImpl(patterns, singleHeader);

    } else {
        return new CookieSpecImpl(null, false);
    }
}

@Override
public CookieSpec create(final HttpContext context) {
    // Both fields are fixed at null and false, so each context-based spec uses those defaults.
    return new CookieSpecImpl(this.cookieDatePatterns, this.singleHeader);
}

}
