/*
 * Checked exception that carries an error message. The constructor lowercases a copy of the
 * message, with null becoming an empty string, and matches it against several error codes. Every
 * case only breaks, so the exception keeps the message exactly as it was passed to super.
 */
package com.QuanoTra.MNStd;

import java.util.Locale;

public final class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
        message = message != null ? message.toLowerCase(Locale.US) : "";
        switch (message) {
            default: {
                break;
            }
            case "toomanymessages": {
                break;
            }
            case "service_not_available": {
                break;
            }
            case "messagetoobig": {
                break;
            }
            case "missing_to": {
                break;
            }
            case "invalid_parameters": {
                break;
            }
        }
    }
}
