/*
 * Parses a cookie's expires attribute by trying the value against the date patterns given at
 * construction, and stores the resulting date on the cookie.
 */
package com.QuanoTra.MNStd;

import java.util.Date;

public class ExpiresHandler extends AbstractCookieAttributeHandler {

    public final String[] datePatterns;

    public ExpiresHandler(final String[] datePatterns) {
        super();
        MNStdUtils.requireNonNullParam(datePatterns, "Array of date patterns");
        this.datePatterns = datePatterns;
    }

    @Override
    public void parse(
            final CookieCarrier cookie, final String value) throws MessageWrapper {
        MNStdUtils.requireNonNullParam(cookie, "Cookie");
        // A null value is rejected with its own message before any pattern is tried.
        if (value == null) {
            throw new MessageWrapper("Missing value for expires attribute");
        }
        final Date expiry = DateParser.parseDate(value, datePatterns);
        // A null result from the date parser is reported with the raw value, and the cookie is
        // left unchanged.
        if (expiry == null) {
            throw new MessageWrapper(StringUtils.concat("Unable to parse expires attribute: ", value));
        }
        ((BasicCookie) cookie).expiryDate = expiry;
    }

}
