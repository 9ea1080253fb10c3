package com.QuanoTra.MNStd;

/**
 * Records the given value on carriers that are failure events.
 */
public class ErrorMessageRecorder implements CookieHandler {
    /**
     * Carriers that are not failure events are ignored. For failure events, the message is
     * recorded as given.
     */
    @Override
    public void parse(CookieCarrier cookie, String message) {
        if (!(cookie instanceof FailureEvent))
            return;
        ((ErrorRecorder) cookie).recordMessage(message);
    }

    @Override
    public void validate(Cookie cookie, HttpTarget target) {
    }

    /**
     * Accepts every cookie for every target; validate accepts all too.
     */
    @Override
    public boolean match(Cookie cookie, HttpTarget target) {
        return true;
    }
}
