/*
 * Cookie handler whose only effect is in parse: a carrier that is a FailureEvent gets its failed
 * flag set and the message is ignored, while validate does nothing and match returns true for
 * every cookie.
 */
package com.QuanoTra.MNStd;

/**
 * Marks carriers that are failure events as failed.
 */
public class ErrorFlagSetter implements CookieHandler {
    @Override
    public void parse(CookieCarrier cookie, String message) {
        if (!(cookie instanceof FailureEvent))
            return;
        ((ErrorRecorder) cookie).failed = true;
    }

    @Override
    public void validate(Cookie cookie, HttpTarget target) {
    }

    @Override
    public boolean match(Cookie cookie, HttpTarget target) {
        return true;
    }
}
